package com.zalladex.grammarlib.activity.streak;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom View that draws a zigzag path with circles.
 * The path snakes down the screen alternating left/right, with a circle node at each step.
 *
 * Supports locked and unlocked nodes:
 * - Unlocked and dug nodes: large filled circle in the stroke color
 * - Other nodes: smaller filled circle in the locked color
 */
public class StreakMapView extends View
{
    // Sizes in pixels, derived from dp in init()
    private float nodeRadius;
    private float lockedNodeRadius;
    private float nodeStrokeWidth;
    private float pathStrokeWidth;
    private float rowHeight;        // vertical distance between nodes
    private float topPadding;
    private float bottomPadding;

    private int nodeCount = 0;

    // Calculated positions in pixels
    private List<PointF> nodeCenters = new ArrayList<>();
    private List<Path> pathSegments = new ArrayList<>();
    private List<Boolean> nodeUnlocked = new ArrayList<>();
    private List<Boolean> nodeDug = new ArrayList<>();
    // When false, no node gets the highlight ring even if a locked node is current.
    private boolean streakActive = true;
    // Paints
    private Paint pathPaint;            // path segments, color set per segment
    private Paint circleFillPaint;      // color 3 - unlocked node background (unused in drawing)
    private Paint circleStrokePaint;    // color 1 - circle stroke
    private Paint circleStrokeFillPaint; // color 1 fill - filled unlocked circle
    private Paint lockedCirclePaint;    // color 2 - locked circle background
    private Paint highlightRingPaint;   // highlight ring for current active node
    private Paint highlightGlowPaint;   // glow behind that ring

    // Layout
    private float marginSide; // horizontal margin from edges
    
    // Callback for size changes
    private Runnable onSizeChangedListener;

    public StreakMapView(Context context)
    {
        super(context);
        init();
    }

    public StreakMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public StreakMapView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnSizeChangedListener(Runnable listener)
    {
        this.onSizeChangedListener = listener;
    }

    private void init()
    {
        // All sizes given in dp and converted to pixels
        nodeRadius = dpToPx(75);
        lockedNodeRadius = dpToPx(60);
        nodeStrokeWidth = dpToPx(4);
        pathStrokeWidth = dpToPx(25);
        rowHeight = dpToPx(220);
        topPadding = dpToPx(20);
        bottomPadding = dpToPx(40);
    }

    /**
     * Call from Activity/Fragment after inflation to apply colors from resources.
     */
    public void applyColors(Context context)
    {
        // Colors are read through the application context, not the argument passed in.
        int yellowColor = Helper.getColor(AppLib.getContext(), R.color.streak_yellow_circle);
        int greenColor = Helper.getColor(AppLib.getContext(), R.color.streak_green_circle);

        // Lines/path — yellow
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(yellowColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(pathStrokeWidth);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);

        // color 3 - unlocked node background (dark gray)
        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setColor(0xFF2D2D2D);

        // color 1 - unlocked node stroke
        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setColor(yellowColor);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(nodeStrokeWidth);

        // color 1 fill - filled unlocked circle (shows content on top)
        circleStrokeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokeFillPaint.setColor(yellowColor);
        circleStrokeFillPaint.setStyle(Paint.Style.FILL);

        // color 2 - locked circle background (green)
        lockedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lockedCirclePaint.setStyle(Paint.Style.FILL);
        lockedCirclePaint.setColor(greenColor);

        // Highlight ring for the current (first locked) node
        highlightRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightRingPaint.setColor(yellowColor);
        highlightRingPaint.setStyle(Paint.Style.STROKE);
        highlightRingPaint.setStrokeWidth(dpToPx(4));

        // Soft glow behind the highlight ring
        highlightGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Keeps the yellow RGB and replaces the alpha with 0x55 for a translucent glow.
        highlightGlowPaint.setColor((yellowColor & 0x00FFFFFF) | 0x55000000);
        highlightGlowPaint.setStyle(Paint.Style.STROKE);
        highlightGlowPaint.setStrokeWidth(dpToPx(12));
    }

    /**
     * Set the number of all-unlocked nodes with default colors.
     */
    public void setNodeCount(int count)
    {
        List<Boolean> unlocked = new ArrayList<>();
        for (int i = 0; i < count; i++) unlocked.add(true);
        // Leaves nodeDug unchanged, so earlier dug flags still apply to the new nodes.
        setNodes(count, unlocked);
    }

    /**
     * Set up nodes with lock/dig state. Colors are applied based on state:
     * - Unlocked and dug: large filled circle (color 1)
     * - Otherwise: smaller filled circle (color 2)
     */
    public void setNodes(int count, List<Boolean> unlocked, List<Boolean> dug)
    {
        this.nodeCount = count;
        this.nodeUnlocked = unlocked != null ? unlocked : new ArrayList<>();
        this.nodeDug = dug != null ? dug : new ArrayList<>();
        requestLayout();
        invalidate();
    }

    public void setNodes(int count, List<Boolean> unlocked)
    {
        // Unlike the three-argument overload, the dug list is kept as it was.
        this.nodeCount = count;
        this.nodeUnlocked = unlocked != null ? unlocked : new ArrayList<>();
        requestLayout();
        invalidate();
    }

    /**
     * Set whether the streak is actively in progress.
     * When false, the current node gets no highlight ring even if it is the first locked node.
     */
    public void setStreakActive(boolean active)
    {
        this.streakActive = active;
        invalidate();
    }

    /**
     * Check if a node has been dug.
     */
    public boolean isNodeDug(int index)
    {
        // A negative index throws; an index past the list end counts as not dug.
        return index < nodeDug.size() && nodeDug.get(index);
    }

    /**
     * Get the center position of a node (in view pixel coordinates).
     */
    public PointF getNodeCenter(int index)
    {
        if (index >= 0 && index < nodeCenters.size())
        {
            // Returns a copy so callers cannot move the stored center.
            return new PointF(nodeCenters.get(index).x, nodeCenters.get(index).y);
        }
        return null;
    }

    public float getNodeRadius()
    {
        return nodeRadius;
    }

    public float getLockedNodeRadius()
    {
        return lockedNodeRadius;
    }

    public int getStrokeColor()
    {
        return circleStrokePaint.getColor();
    }

    public void setCircleFillColor(int color)
    {
        circleFillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (nodeCount > 0)
        {
            // Height covers one full node radius above the first center and one below the last.
            // With 3 nodes that is 20 + 75 + 2*220 + 75 + 40 = 650 dp.
            height = (int) (topPadding + nodeRadius + (nodeCount - 1) * rowHeight + nodeRadius + bottomPadding);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Calculate margins based on the largest node radius for consistent positioning
        marginSide = nodeRadius + nodeStrokeWidth / 2;

        calculateNodePositions(w);
        buildPath();
        
        // Notify listener that size has changed (post to ensure measurement is complete)
        if (onSizeChangedListener != null)
        {
            // Posted so that the listener reads the centers after this layout pass is done.
            post(onSizeChangedListener);
        }
    }

    /**
     * Calculate circle center positions based on zigzag pattern.
     */
    private void calculateNodePositions(int viewWidth)
    {
        nodeCenters.clear();

        float leftX = marginSide;
        float rightX = viewWidth - marginSide;

        for (int i = 0; i < nodeCount; i++)
        {
            // Even indices go on the left and odd indices on the right, giving the zigzag.
            float x = (i % 2 == 0) ? leftX : rightX;
            float y = topPadding + nodeRadius + i * rowHeight;
            nodeCenters.add(new PointF(x, y));
        }
    }

    /**
     * Build the zigzag path with locked/unlocked segment colors.
     * Each segment is built individually so we can set color per-segment in onDraw.
     */
    private void buildPath()
    {
        pathSegments.clear();

        if (nodeCenters.size() >= 2)
        {
            for (int i = 0; i < nodeCenters.size() - 1; i++)
            {
                PointF from = nodeCenters.get(i);
                PointF to = nodeCenters.get(i + 1);

                Path segment = new Path();
                segment.moveTo(from.x, from.y);

                float verticalGap = to.y - from.y;
                // Vertical control points at 45% of the gap make each segment leave and enter its
                // node vertically, as an S curve.
                float controlOffset = verticalGap * 0.45f;

                segment.cubicTo(
                        from.x, from.y + controlOffset,
                        to.x, to.y - controlOffset,
                        to.x, to.y
                );

                pathSegments.add(segment);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Draw path segments with locked/unlocked coloring
        // Segment [i-1]→[i]: locked if node[i] is locked, unlocked if node[i] is unlocked
        for (int i = 0; i < pathSegments.size(); i++)
        {
            // A segment takes its color from the node it leads to, and a missing entry counts as
            // locked.
            boolean segmentUnlocked = (i + 1) < nodeUnlocked.size() && nodeUnlocked.get(i + 1);
            // Uses the same colors as the unlocked and locked circles, so the path matches its
            // nodes.
            pathPaint.setColor(segmentUnlocked ? circleStrokeFillPaint.getColor() : lockedCirclePaint.getColor());
            canvas.drawPath(pathSegments.get(i), pathPaint);
        }

        // Highlight ring goes on the FIRST LOCKED node (current achievement target)
        // Determine current node: first locked node (it's the one being worked on)
        int currentNode = -1;
        for (int i = 0; i < nodeCenters.size(); i++)
        {
            boolean isUnlocked = i < nodeUnlocked.size() && nodeUnlocked.get(i);
            if (!isUnlocked)
            {
                currentNode = i;
                break;
            }
        }

        // Only show highlight ring if streak is actively in progress
        boolean shouldHighlight = streakActive;
        if (shouldHighlight)
        {
            // Node 0 is achievable on day 1
            // Other nodes require the previous node to be dug
            if (currentNode != 0)
            {
                boolean prevDug = currentNode > 0 && (currentNode - 1) < nodeDug.size() && nodeDug.get(currentNode - 1);
                shouldHighlight = prevDug;
            }
        }

        for (int i = 0; i < nodeCenters.size(); i++)
        {
            PointF center = nodeCenters.get(i);
            boolean isUnlocked = i < nodeUnlocked.size() && nodeUnlocked.get(i);

            boolean isDug = i < nodeDug.size() && nodeDug.get(i);

            // An unlocked node that is not yet dug is still drawn small and in the locked color.
            if (isUnlocked && isDug)
            {
                canvas.drawCircle(center.x, center.y, nodeRadius, circleStrokeFillPaint);
            }
            else
            {
                // Undug or locked: smaller filled circle
                canvas.drawCircle(center.x, center.y, lockedNodeRadius, lockedCirclePaint);
            }

            // Draw highlight ring on the current active node
            if (i == currentNode && shouldHighlight && highlightRingPaint != null)
            {
                float highlightRadius = lockedNodeRadius + dpToPx(6);
                canvas.drawCircle(center.x, center.y, highlightRadius, highlightGlowPaint);
                canvas.drawCircle(center.x, center.y, lockedNodeRadius + dpToPx(4), highlightRingPaint);
            }
        }
    }

    private float dpToPx(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
