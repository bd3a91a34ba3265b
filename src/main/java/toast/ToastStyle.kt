package toast

/**
 * How an in-screen toast looks.
 */
enum class ToastStyle {
    Confirm,
}
