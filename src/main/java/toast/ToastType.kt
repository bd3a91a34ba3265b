package toast

/**
 * The kind of a system toast message: a confirmation or a notice.
 */
enum class ToastType {
    Confirm,
    Notify,
}
