/*
 * Buys one product with a POST request on a worker thread and reports the outcome two ways. The
 * result goes to EventCenter as a ProductBuyEvent, and to an optional listener on the main thread.
 * buy() fills the task and queues it. doRun builds the signed body and runs the request, then
 * wraps the reply in mResult, which doEventMainThread later hands to the listener.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.ComiNativeUtils;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.ProductBuyEvent;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;

/**
 * product buy task
 *
 */
public class ProductBuyTask extends ComiTaskBase {

    private static final String TAG = "ProductBuyTask";

    /**
     * Values the server can return in ret. Integer.MIN_VALUE, set in doRun, means no reply was
     * parsed.
     */
    public static final int RET_SUCCESS         = 0;
    public static final int RET_KUBI_NOT_ENOUGH = -1;
    public static final int RET_TOKEN_INVALID   = -2;
    public static final int RET_TIMES_LIMIT     = -4;

    private String mProductKey      = null;
    private String mCCToken         = null;
    private int    mUserType;

    private ProductBuyEvent mResult;
    private ProductBuyTaskListener mListener;

    public static void buy(String productKey, String cctoken, int usertype){
        // Buys without a listener, so only EventCenter subscribers see the result.
        buy(productKey, cctoken, usertype, null);
    }

    public static void buy(String productKey, String cctoken, int usertype,
                           ProductBuyTaskListener listener){
        ProductBuyTask task = new ProductBuyTask();
        task.mProductKey    = productKey;
        task.mCCToken       = cctoken;
        task.mUserType      = usertype;
        task.mListener      = listener;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    // ------------------------------------------------------------------
    protected void doRun() {

        ProductBuyResult result = null;

        ProductBuyBody  body = new ProductBuyBody();
        body.product_key     = mProductKey;
        body.cctoken         = mCCToken;
        body.usertype        = mUserType;

        ProtocolRequest request = new ProtocolRequest.Builder<>(BaseConfig.getProductBuyProtocolURL(), ProductBuyResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();
        try {
            result = (ProductBuyResult) performVolley(request).result;
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        mResult = new ProductBuyEvent();
        mResult.mProductKey     = mProductKey;
        // Stays MIN_VALUE with a null product when the request threw or returned nothing, which
        // sets a failed network call apart from any server code.
        mResult.mRet            = Integer.MIN_VALUE;
        mResult.mProductInfo    = null;
        if (result != null) {
            mResult.mRet            = result.ret;
            mResult.mProductInfo    = result.product_info;
        }

        // send event to main thread
        EventCenter.post(mResult);
        // Posting this event is what makes doEventMainThread run; the code 499 itself is not
        // checked there.
        postEvent(499);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        super.doEventMainThread(event);

        // mResult is always set before the event is posted, so the listener never receives null.
        if (mListener != null) {
            mListener.onBuyResult(mResult);
        }
    }

    // --------------------------------------------
    private class ProductBuyBody extends ProtocolBody {

        /**
         * product_key  product key
         * cctoken      cc token
         * usertype     user type
         */
        public String product_key;
        public String cctoken;
        public int usertype;

        @Override
        public byte[] getBody() {
            // The signature is made by native code from the base fields and the product key, and
            // is computed right before serialization.
            sign = ComiNativeUtils.signBuyProduct(ccid, cctoken, os_version, os_type, device_id, product_key, channel);
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    private class ProductBuyResult extends ProtocolResult {
        /**
         * ret           0 success, Other failed
         * msg           Feedback information
         * product_info  product information
         */
        public int ret;
        public String msg;
        ProductInfo product_info;
    }

    public interface ProductBuyTaskListener {
        void onBuyResult(ProductBuyEvent result);
    }
}
