package net.garredex.fitbrowser;

/**
 * A pending confirmation: the subject that is handed to the callback once the dialog is answered.
 */
class ConfirmRequest {

    interface Callback {
        void onConfirmed(Object subject);
    }

    final Object subject;
    final Callback callback;

    ConfirmRequest(Object subject, Callback callback) {
        this.subject = subject;
        this.callback = callback;
    }
}
