package net.garredex.fitbrowser;

/**
 * A pending confirmation: the subject that is handed to the callback once the dialog is answered.
 */
class ConfirmRequest {

    interface Callback {
        void onConfirmed(Object subject);
    }

    Object subject;
    Callback callback;
}
