// Stand-in for the barcode-scanner view library, under the name the app uses: a view over the
// camera preview whose frames are decoded with ZXing (com.google.zxing:core); a found code goes to
// the result handler.
package d.a.a.b;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class a_2 extends SurfaceView implements Camera.PreviewCallback {
    public interface b_2 {
        void a(Result result);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private b_2 resultHandler;

    public a_2(Context context) {
        super(context);
    }

    public void setResultHandler(b_2 resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Opens the camera and starts its preview. */
    public void a() {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.w("scanner", "camera unavailable", e);
            b();
        }
    }

    /** Stops the preview and releases the camera. */
    public void b() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (camera == null || resultHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminance)));
            // Each frame with a code reaches the handler here; the scanner library stops the
            // preview and clears the handler after the first.
            resultHandler.a(result);
        } catch (ReaderException noCode) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }
}
