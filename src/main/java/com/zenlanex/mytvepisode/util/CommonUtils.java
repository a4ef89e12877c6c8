package com.zenlanex.mytvepisode.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True once every request of a batch has answered, successfully or not. Callers check it in
     * both onResponse and onFailure, so exactly the last answer sees true.
     */
    public static boolean isServiceResponsesCompleted(AtomicInteger nSuccess, AtomicInteger nFailure, int totalResponse) {
        return nSuccess.get() + nFailure.get() == totalResponse;
    }

    /**
     * Hides the soft keyboard from the focused view, if any.
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the drawable alone in a full-screen dialog; a tap closes it. The dialog gets its own
     * copy of the drawable so the source view keeps drawing its one.
     */
    public static void openFullscreenImage(Context context, Drawable drawable) {
        if (drawable == null)
            return;
        Drawable.ConstantState constantState = drawable.getConstantState();
        Drawable imageDrawable = constantState != null ? constantState.newDrawable(context.getResources()) : drawable;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(imageDrawable);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Replaces the file's content with text (UTF-8). Failures are only logged.
     */
    public static void writeFile(File file, String text) {
        writeFile(file, text, false);
    }

    /**
     * Adds text (UTF-8) at the end of the file, creating it if needed. Failures are only logged.
     */
    public static void appendFile(File file, String text) {
        writeFile(file, text, true);
    }

    private static void writeFile(File file, String text, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
