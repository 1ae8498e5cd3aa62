/*
 * Static session fields, read by ServerRequest on every call, plus helpers for the AES form used
 * in requests and saved secrets, toasts, content URIs, input checks and images. Everything is
 * static, so the fields live for the whole process and logout resets the login ones.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennotro.BuildConfig;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session state and helpers shared by the screens.
 */
public class Global {
    /**
     * Null until it is set; GetUserData creates it when absent, and logout clears it.
     */
    public static User user;
    public static ArrayList<NewsPanel> newsPanelList = new ArrayList<>();
    /**
     * TOKEN and CUSTOMER_ID go into every request body; they are empty until set and again after
     * logout.
     */
    public static String TOKEN = "";
    public static String CUSTOMER_ID = "";
    public static String FIREBASE_TOKEN = "";

    /**
     * AES-256/CBC with a key derived from the API key; the result is Base64(iv + ciphertext).
     * Returns null when the value cannot be encrypted.
     */
    public static String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV is made on each call, so encrypting the same value twice gives
            // different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is 16 IV bytes followed by the ciphertext: a 5-byte value pads to 16,
            // giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses encrypt. Returns null when the text is not something encrypt made.
     */
    public static String decrypt(String value) {
        try {
            byte[] in = Base64.decode(value.trim(), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV and the rest is the ciphertext; input shorter
            // than 16 bytes, bad Base64, a wrong key or bad padding all end as null.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key() throws Exception {
        // SHA-256 gives 32 bytes, hence a 256-bit AES key; it is rebuilt on every call from the
        // same API key, so encrypt and decrypt use the same key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(BuildConfig.API_KEY.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static void showToast(Context context, ToastType type, String message) {
        if (context != null) {
            // A null context shows nothing; SUCCESS toasts are short and all others are long.
            Toast.makeText(context, message, type == ToastType.SUCCESS ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends the session: clears the session fields and the saved login, and closes the app's screens.
     */
    public static void logout(Activity activity) {
        user = null;
        TOKEN = "";
        CUSTOMER_ID = "";
        // Both login preference files are emptied, which also removes the passwords ServerRequest
        // reads; the Firebase token and the news list are kept.
        activity.getSharedPreferences(PreferencesKeys.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        activity.getSharedPreferences(PreferencesKeys.GOOGLE_LOGIN_PREF, Context.MODE_PRIVATE).edit().clear().apply();
        // finishAffinity closes this activity and those below it in the same task.
        activity.finishAffinity();
    }

    public static byte[] getByteArrayFromUri(Context context, Uri uri) {
        if (uri == null || uri.toString().isEmpty()) return null;
        // Reads the whole stream into memory in 8 KB chunks and returns null for a null or empty
        // uri, a null stream or any read failure; try-with-resources closes the stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMimeTypeFromUri(Context context, Uri uri) {
        if (uri == null || uri.toString().isEmpty()) return null;
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            // When the resolver knows no type, the extension is cut from the uri text;
            // getFileExtensionFromUrl gives an empty string when none is found, and that maps to
            // null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    public static String getExtensionFromUri(Context context, Uri uri) {
        if (uri == null || uri.toString().isEmpty()) return null;
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null) {
            // For example, 'application/pdf' gives 'pdf'.
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return extension.isEmpty() ? null : extension.toLowerCase();
    }

    /**
     * PAN format: five letters, four digits, one letter.
     */
    public static boolean validatePanNumber(String pan) {
        // matches needs the whole string to fit, with uppercase letters: 'ABCDE1234F' passes,
        // 'abcde1234f' fails, and null throws.
        return pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    /**
     * Indian mobile number: ten digits starting with 6 to 9.
     */
    public static boolean validateMobileNumber(String mobile) {
        // '9876543210' passes; '+919876543210' and '5876543210' fail.
        return mobile.matches("[6-9][0-9]{9}");
    }

    public static CharSequence getHtmlText(String html) {
        // API 24 and up take a mode flag; older versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Push topic for the customer's type, e.g. "customer_retailer".
     */
    public static String getTopicName(User user) {
        // Every character outside a-z, 0-9 and _ becomes _, so the type 'Super Distributor' gives
        // 'customer_super_distributor'; a null type throws.
        return "customer_" + user.getType().toLowerCase().replaceAll("[^a-z0-9_]", "_");
    }

    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        // Uses the Picasso singleton; the context argument is not used.
        Picasso.get().load(url).into(imageView);
    }
}
