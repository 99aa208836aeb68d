/*
 * Paints a filled half-ellipse in the skin colour maintitle_bg_arc behind the layout's children.
 * onDraw builds an oval that reaches 300 dp past each side of the screen and 418 dp above and
 * below the view's top edge, then fills its lower half, so the curve bulges down into the view.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.skin.manager.loader.SkinManager;

public class SectorBackgroundLinearLayout extends LinearLayout {
    private Paint paint = null;
    private RectF oval = null;
    public SectorBackgroundLinearLayout(Context context) {
        super(context);
    }

    public SectorBackgroundLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Paint and RectF are created on the first draw and reused after that; the colour is
        // read again on every draw.
        if (paint == null) {
            paint = new Paint();
        }

        if (oval == null) {
            oval = new RectF();
        }

        paint.setAntiAlias(true);
        paint.setColor(SkinManager.getInstance().getColor(R.color.maintitle_bg_arc));
        // The oval's horizontal centre is half the screen width, so the lowest point of the curve
        // lies in the middle of a full-width view.
        oval.left = 0 - ConvertTool.convertDP2PX(300.0F);
        oval.right = DeviceInfo.getScreenWidth() + ConvertTool.convertDP2PX(300.0F);
        oval.top = 0 - ConvertTool.convertDP2PX(418.0F);
        oval.bottom = ConvertTool.convertDP2PX(418.0F);

        // Android measures angles clockwise from the right, so sweeping from 0 through 180 degrees
        // with the centre included fills the half below y = 0, down to 418 dp at the lowest point.
        canvas.drawArc(oval,
                0,
                180,
                true,
                paint);

    }
}
