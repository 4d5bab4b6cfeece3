/*
 * Draws two texts over the image this view shows: a date line right-aligned near the bottom, and a
 * message wrapped and centred in a block near the top. Positions and wrap width are fixed
 * fractions of the canvas size, so the layout scales with the view. Both constructors call init,
 * which creates the two paints. The chainable setters then store each text and its size, and
 * onDraw reads them on every draw.
 */
package hx.infrastructure.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import hx.infrastructure.android.content.ResourcesKtxKt;

/**
 * 图片视图(证书)
 */
@SuppressWarnings("unused")
public class CertificateImageView extends AppCompatImageView {

    private Context mContext;             //上下文
    private TextPaint paint;              //绘图画笔(文字1)
    private TextPaint timePaint;          //绘图画笔(文字2)
    /**
     * message and createTime stay null until their setters run. onDraw calls createTime.length(),
     * so setCreateTimeAndSize must be called before the first draw.
     */
    private String message;               //绘图文字1
    private String createTime;            //绘图文字2
    private String drawContentText = "";
    private String drawDateText = "";

    /**
     * 构造器
     * @param context 上下文
     */
    public CertificateImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造器
     * @param context 上下文
     * @param attrs   属性
     */
    public CertificateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 设置内容文字和文字大小
     * @param messageText 内容文字
     * @param textSize    文字大小(dp)
     */
    public CertificateImageView setMessageAndSize(String messageText, int textSize) {
        // Converts the dp size with dpToPx using the stored context. Null or empty text becomes an
        // empty string. No redraw is requested, so the change shows on the next onDraw.
        if(paint != null) paint.setTextSize(ResourcesKtxKt.dpToPx(mContext, textSize));
        message = TextUtils.isEmpty(messageText) ? "" : messageText;
        return this;
    }

    /**
     * 设置日期文字和文字大小
     * @param timeText 日期文字
     * @param textSize 文字大小(dp)
     */
    public CertificateImageView setCreateTimeAndSize(String timeText, int textSize) {
        // Works like setMessageAndSize, but for the date paint and text.
        if(timePaint != null) timePaint.setTextSize(ResourcesKtxKt.dpToPx(mContext, textSize));
        createTime = TextUtils.isEmpty(timeText) ? "" : timeText;
        return this;
    }

    /**
     * 初始化内部组件
     * @param context 上下文
     */
    public void init(Context context) {
        paint = new TextPaint();
        timePaint = new TextPaint();
        mContext = context;

        paint.setColor(Color.parseColor("#4D4D4D"));
        timePaint.setColor(Color.parseColor("#4D4D4D"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so both texts land on top of it. On a 1000x800 canvas, the
        // date's x is 1000 minus its measured width minus 99 (99.8 cut to int), so it ends 99 px
        // from the right edge; its baseline sits at y 624 (0.78 x 800).
        super.onDraw(canvas);

        //绘制日期(右对齐)
        canvas.drawText(createTime,
                canvas.getWidth() - timePaint.measureText(createTime, 0, createTime.length())
                        - (int)(canvas.getWidth() * 0.0998),
                (float) (canvas.getHeight() * 0.78),
                timePaint);

        //绘制内容文字(居中多行)
        canvas.save();

        // On a 1000 px wide canvas this wraps the message to 780 px (0.7803 x width, cut to int)
        // and centres each line. Spacing multiplier 1 with extra 0 keeps normal line height, and
        // includepad false drops the extra font padding.
        StaticLayout layout = new StaticLayout(message,
                paint,
                (int)(canvas.getWidth() * 0.7803),
                Layout.Alignment.ALIGN_CENTER,
                1,
                0,
                false);

        // On a 1000x800 canvas this moves the origin to x 99 and y 169, so the text block spans x
        // 99 to 879. The surrounding save and restore keep this shift from affecting later
        // drawing.
        canvas.translate((int)(canvas.getWidth() * 0.0998), (int)(canvas.getHeight() * 0.2117));
        layout.draw(canvas);

        canvas.restore();
    }
}
