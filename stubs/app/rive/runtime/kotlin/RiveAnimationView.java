/*
 * Stand-in for the Rive Android runtime, written for this project: the real runtime is a native
 * renderer whose served build runs on Android devices only. This stand-in reads no .riv file and
 * draws nothing but a placeholder; it has only the members the app calls.
 */
package app.rive.runtime.kotlin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.rive.runtime.kotlin.controllers.RiveFileController;
import app.rive.runtime.kotlin.core.Alignment;
import app.rive.runtime.kotlin.core.Artboard;
import app.rive.runtime.kotlin.core.File;
import app.rive.runtime.kotlin.core.Fit;
import app.rive.runtime.kotlin.core.Loop;
import app.rive.runtime.kotlin.core.ViewModelInstance;

/**
 * View that would render a Rive animation. The stand-in draws a plain rounded shape in one colour
 * in its place; setting a resource gives the controller a placeholder file with one artboard.
 */
public class RiveAnimationView extends View {

    private static final int PLACEHOLDER_COLOR = 0xFF80CBC4;
    private static final String DEFAULT_ARTBOARD_NAME = "Artboard";

    private final RiveFileController controller = new RiveFileController();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RiveAnimationView(Context context) {
        this(context, null);
    }

    public RiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(PLACEHOLDER_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Unlike the runtime's view, this keeps only artboardName and autoBind. resId, the animation
     * and state machine names, autoplay, fit, alignment and loop are ignored, and a null name
     * becomes "Artboard".
     */
    public void setRiveResource(int resId, String artboardName, String animationName,
                                String stateMachineName, boolean autoplay, boolean autoBind,
                                Fit fit, Alignment alignment, Loop loop) {
        // The .riv file itself is not read; only the artboard (and the view model when autoBind
        // asks for one) is made up so callers find an active artboard.
        String name = artboardName != null ? artboardName : DEFAULT_ARTBOARD_NAME;
        Artboard artboard = new Artboard(name, autoBind ? new ViewModelInstance() : null);
        controller.setFile(new File(artboard), artboard);
        invalidate();
    }

    public RiveFileController getController() {
        return controller;
    }

    public void registerListener(RiveFileController.Listener listener) {
        controller.registerListener(listener);
    }

    public void unregisterListener(RiveFileController.Listener listener) {
        controller.unregisterListener(listener);
    }

    /** Stops playback; nothing plays in the stand-in. */
    public void stop() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = Math.min(rect.width(), rect.height()) / 8f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
