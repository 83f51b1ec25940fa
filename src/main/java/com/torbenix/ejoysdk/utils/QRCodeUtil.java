/*
 * Encodes text into a ZXing BitMatrix, paints it into an ARGB bitmap and shows that bitmap in an
 * untitled dialog; it can also decode a luminance image back to text. Both directions pass a UTF-8
 * hint, so non-ASCII text survives the round trip. An encoding failure is logged and ends
 * showQRCode with no dialog, while a decoding failure comes back as null.
 */
package com.torbenix.ejoysdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbenix.ejoysdk.EjoySDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";

    /**
     * Shows the QR code of params "content" in a dialog on the game's Activity; "size" is its side
     * in pixels (512 by default). Touching outside or backing out closes it.
     */
    public static void showQRCode(JSONObject params) {
        // optString gives "" when content is missing, and ZXing rejects empty contents with
        // IllegalArgumentException, so no dialog appears.
        Bitmap bitmap = createQRCode(params.optString("content"), params.optInt("size", 512));
        if (bitmap == null) {
            return;
        }
        Activity activity = EjoySDK.getInstance().getCtx();
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        // The dialog is built on the Activity and shown from here, so showQRCode needs to be
        // called on the UI thread.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(image);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static Bitmap createQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // The matrix can come out larger than size when the code needs more modules, so width
            // and height are read from it instead of assuming size.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.e(TAG, "encode failed: " + e.getMessage());
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row at y * width + x; at width 512, the pixel at (3, 2)
                // lands at index 1027.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The text of the QR code in the image, or null when it shows none.
     */
    public static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // HybridBinarizer thresholds the image by local blocks; a code that is not found,
            // fails its checksum or has a bad format all raise ReaderException subclasses and give
            // null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
