package com.fenvevo.txresult;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int sumup_ic_tx_success = 2131231605;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_dismiss = 2131361973;
        public static final int btn_done = 2131361974;
        public static final int btn_print = 2131361986;
        public static final int btn_send_receipt = 2131361988;
        public static final int iv_success = 2131362336;
        public static final int notification_and_buttons = 2131362488;
        public static final int toast_notification = 2131362806;
        public static final int tv_amount = 2131362841;
        public static final int tv_details = 2131362850;
        public static final int tv_transaction_successful = 2131362890;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_transaction_failed = 2131558458;
        public static final int fragment_transaction_success = 2131558459;
        public static final int layout_toast_and_buttons_success = 2131558466;

        private layout() {
        }
    }

    public static final class string {
        public static final int sumup_txresult_cash_result_info = 2131886709;
        public static final int sumup_txresult_done = 2131886710;
        public static final int sumup_txresult_print_in_progress = 2131886711;
        public static final int sumup_txresult_print_missing_transaction_data_message = 2131886712;
        public static final int sumup_txresult_print_missing_transaction_data_title = 2131886713;
        public static final int sumup_txresult_print_receipt = 2131886714;
        public static final int sumup_txresult_print_receipt_download_failed_message = 2131886715;
        public static final int sumup_txresult_print_receipt_download_failed_title = 2131886716;
        public static final int sumup_txresult_print_timed_out_message = 2131886717;
        public static final int sumup_txresult_print_timed_out_title = 2131886718;
        public static final int sumup_txresult_send_receipt = 2131886719;
        public static final int sumup_txresult_tip_result_info = 2131886720;
        public static final int sumup_txresult_transaction_successful = 2131886721;

        private string() {
        }
    }
}
