/*
 * Shows the transaction success screen. newInstance stores the screen data in the arguments, and
 * onAttach injects the view model factory. onViewCreated wires the buttons to the view model,
 * starts collecting its state and event flows, then passes the stored screen data to it and asks
 * it to set up printing. Each new state redraws the amount, detail text, print button and
 * notification, while events cause no UI change.
 */
package com.fenvevo.txresult.success

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenvevo.base.common.extensions.viewBinding
import com.fenvevo.txresult.R
import com.fenvevo.txresult.api.TransactionResultFragment
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.databinding.FragmentTransactionSuccessBinding
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.util.adjustLayout
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The following class is responsible for drawing the transaction success screen.
 *
 * In order to show the success screen as a Fragment, a new Screen Data must be passed
 * as argument to [newInstance].
 */
class TransactionSuccessFragment : TransactionResultFragment(R.layout.fragment_transaction_success) {

    @Inject
    lateinit var viewModelFactory: TransactionSuccessViewModel.TransactionSuccessViewModelFactory

    private val binding: FragmentTransactionSuccessBinding by viewBinding(
        FragmentTransactionSuccessBinding::bind
    )

    /**
     * Lazy so that the factory is read on first use, not at construction; the lateinit factory
     * only exists after injection in onAttach.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[TransactionSuccessViewModel::class.java]
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onViewCreated reads viewModel, otherwise the lazy initializer hits an
        // uninitialized lateinit factory and throws.
        TxResultDaggerHandler.getTxResultInternalComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        setupObservers()
        requireActivity().adjustLayout()
        // getParcelable returns null when the fragment was built without newInstance, and that
        // null is passed through unchanged.
        viewModel.updateScreenData(requireArguments().getParcelable(SCREEN_DATA))
        viewModel.handlePrintingSetup()
    }

    @VisibleForTesting
    internal fun handleNewUiState(uiState: TransactionSuccessUiState) {
        binding.apply {
            updateTransactionInfo(uiState)
            updatePrintButton(uiState)
            updateNotification(uiState)
        }
    }

    private fun FragmentTransactionSuccessBinding.updateNotification(
        uiState: TransactionSuccessUiState
    ) {
        // A null notification leaves the toast's visibility untouched, so one already shown stays
        // visible until it is hidden elsewhere.
        uiState.notification?.let {
            notificationAndButtons.toastNotification.apply {
                // Without a title resource the toast keeps whatever title it already had.
                it.titleStringRes?.let { res -> setTitle(getString(res)) }
                setMessage(getString(it.messageStringRes))
                visibility = View.VISIBLE
            }
        }
    }

    private fun FragmentTransactionSuccessBinding.updatePrintButton(
        uiState: TransactionSuccessUiState
    ) {
        notificationAndButtons.btnPrint.apply {
            visibility = if (uiState.printButtonVisible) View.VISIBLE else View.GONE
            // For example, currentlyPrinting = true disables the button and shows the in-progress
            // text, which blocks a second print request.
            isEnabled = !uiState.currentlyPrinting
            text = getString(if (uiState.currentlyPrinting) R.string.sumup_txresult_print_in_progress else R.string.sumup_txresult_print_receipt)
        }
    }

    private fun FragmentTransactionSuccessBinding.updateTransactionInfo(
        uiState: TransactionSuccessUiState
    ) {
        tvAmount.text = uiState.amount
        uiState.cashInfo?.let {
            tvDetails.text =
                getString(R.string.sumup_txresult_cash_result_info, it.cashReceived, it.cashBack)
            tvDetails.visibility = View.VISIBLE
        }
        // Tip is applied after cash, so when both are present the tip text overwrites the cash
        // text.
        uiState.tipInfo?.let {
            tvDetails.text = getString(R.string.sumup_txresult_tip_result_info, it.tipAmount)
            tvDetails.visibility = View.VISIBLE
        }
        // Hidden only when neither detail exists; otherwise one of the blocks above has made it
        // visible.
        if (uiState.cashInfo == null && uiState.tipInfo == null) {
            tvDetails.visibility = View.GONE
        }
    }

    @VisibleForTesting
    internal fun handleUiStateEvent(uiStateEvent: TransactionSuccessUiEvent) {
        when (uiStateEvent) {
            TransactionSuccessUiEvent.RequestBluetoothPermissionEvent -> {
                // nothing to handle
            }
        }
    }

    private fun setupObservers() {
        lifecycleScope.launch {
            // Collection runs only while the fragment is at least STARTED. It is cancelled when
            // the fragment stops and restarts when it starts again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collect suspends indefinitely, so the two flows need separate coroutines to
                // be collected at the same time.
                launch {
                    viewModel.uiState.collect { handleNewUiState(it) }
                }
                launch {
                    viewModel.events.collect { handleUiStateEvent(it) }
                }
            }
        }
    }

    private fun setupViews() {
        binding.notificationAndButtons.apply {
            btnDone.setOnClickListener { viewModel.dismiss() }
            btnPrint.setOnClickListener { viewModel.printReceipt() }
            toastNotification.setOnDismissClickedListener { viewModel.notificationDismissed() }
        }
    }

    companion object {
        private const val SCREEN_DATA = "screen_data"

        /**
         * The screen data is stored under SCREEN_DATA, the same key onViewCreated reads back.
         */
        fun newInstance(transactionSuccessScreenData: TransactionSuccessScreenData) =
            TransactionSuccessFragment()
                .apply { arguments = bundleOf(SCREEN_DATA to transactionSuccessScreenData) }
    }
}
