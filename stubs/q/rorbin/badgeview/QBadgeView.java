/*
 * Stand-in for the BadgeView library (q.rorbin.badgeview), which Maven Central does not serve.
 * Written from what the app calls: QBadgeView draws a red count badge with white text on the
 * top-right corner of the view it is bound to. Binding wraps the target in a FrameLayout that
 * takes its place in the parent; the badge lies over the target in that container and takes
 * no touches. Each binding adds one more badge to the container.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class QBadgeView extends View implements Badge {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private View target;
    private String text;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        bgPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        offsetX = dp(1);
        offsetY = dp(1);
        setShowShadow(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View view) {
        if (view == null) {
            throw new IllegalArgumentException("target view is null");
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        BadgeContainer container;
        if (view instanceof BadgeContainer) {
            // A container that took over the target's id (in a RelativeLayout) is found in its place.
            container = (BadgeContainer) view;
        } else if (view.getParent() instanceof BadgeContainer) {
            container = (BadgeContainer) view.getParent();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                throw new IllegalStateException("target view has no parent");
            }
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            parent.removeView(view);
            container = new BadgeContainer(getContext());
            if (parent instanceof RelativeLayout) {
                // siblings place themselves relative to the target's id
                container.setId(view.getId());
            }
            parent.addView(container, index, lp);
            container.addView(view, new FrameLayout.LayoutParams(
                    lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
                            ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                            ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        }
        target = container.getChildAt(0);
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        text = badgeText;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean show) {
        if (show) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            bgPaint.setShadowLayer(dp(1), dp(1), dp(1), 0x33000000);
        } else {
            bgPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float x, float y, boolean isDpValue) {
        offsetX = isDpValue ? dp(x) : x;
        offsetY = isDpValue ? dp(y) : y;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // takes the container's size, never sets it
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null || target == null) {
            return;
        }
        float right = target.getRight() - offsetX;
        float top = target.getTop() + offsetY;
        if (text.length() == 0) {
            float radius = dp(4);
            canvas.drawCircle(right - radius, top + radius, radius, bgPaint);
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height = textHeight + dp(2);
        float width = text.length() == 1 ? height : Math.max(height, textPaint.measureText(text) + dp(8));
        badgeRect.set(right - width, top, right, top + height);
        if (text.length() == 1) {
            canvas.drawCircle(badgeRect.centerX(), badgeRect.centerY(), height / 2, bgPaint);
        } else {
            canvas.drawRoundRect(badgeRect, height / 2, height / 2, bgPaint);
        }
        canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    /** The container that takes the target's place in its parent. */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
