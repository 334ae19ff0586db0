/*
 * An ImageRequest that adds itself to the shared AdServerRequests queue in its constructor, so
 * constructing one starts the download without a separate enqueue call.
 */
package requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * An image request that queues itself on the shared queue.
 */
public class BitmapRequest extends ImageRequest {

    public BitmapRequest(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                         ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        // Queued after super() has run, so the request is fully built before the queue sees it.
        AdServerRequests.getRequestQueue(context).add(this);
    }
}
