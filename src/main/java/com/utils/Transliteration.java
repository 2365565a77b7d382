/*
 * Holds a typed word with the transliteration that replaced it, as a plain mutable pair, and
 * offers a static Yes / No dialog whose answer reaches a ConfirmListener as 0 or 1.
 */
package com.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A typed word and the transliteration that stands in its place.
 */
public class Transliteration {

    private String word;
    private String transliteration;

    /**
     * The dialog cannot be cancelled, so back and outside touches do not close it and the user's
     * way out is one of these two answers.
     */
    public interface ConfirmListener {
        /** result is 0 for Yes, 1 for No. */
        void onResult(int result);
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTransliteration() {
        return transliteration;
    }

    public void setTransliteration(String transliteration) {
        this.transliteration = transliteration;
    }

    /**
     * Shows a Yes / No dialog that closes only through its buttons.
     */
    public static void showConfirmDialog(String title, String message, Context context, final ConfirmListener listener) {
        // The listener is called from a button's click handler; a standard AlertDialog button also
        // dismisses the dialog after either answer.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onResult(0);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onResult(1);
                    }
                })
                .create()
                .show();
    }
}
