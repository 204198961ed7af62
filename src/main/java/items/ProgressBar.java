/*
 * Draws a progress bar of up to max cells under an optional label. The bar is split into equal
 * cells whose width comes from the content width at paint time. Its shape selects a rectangle or
 * rounded outline, and its fill mode selects a solid run, separate blocks or circles. Value
 * changes clamp into range and request a repaint; start schedules a ProgressTask on a Timer that
 * all bars share, and stop cancels it.
 */
package items;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * A bar of up to max cells drawn under optional text. A ProgressTask on the Timer that all bars
 * share can advance it.
 */
public final class ProgressBar extends BaseItem
{
    /**
     * Mutable static defaults read when a bar is built, so changing them only affects bars made
     * afterwards.
     */
    public static int defaultValue = 0;
    public static int defaultBorderColor = 0xccd2ec;
    public static int defaultMax = 20;
    public static int defaultHeight = 7;
    public static int defaultShape = 0;
    public static int defaultStep = 1;
    public static int defaultFillMode = 0;
    /**
     * One timer thread drives every running bar's task.
     */
    private static Timer timer = new Timer();
    private ProgressTask task;
    private int value;
    private int max;
    private int borderColor;
    private int fillColor;
    private int shape;
    private int fillMode;
    /**
     * Horizontal inset used both for the label and on each side of the bar.
     */
    private int margin = 20;
    private int barHeight;
    private int cellWidth;
    private boolean running = false;

    private ProgressBar(MenuCanvas canvas, int maxValue, int initialValue, int border, int fill, int shapeType, int mode)
    {
        super(canvas);
        // The max is set before the value so that the value's clamp compares against the final
        // max.
        setMax(maxValue);
        setValue(initialValue);
        setHeight(defaultHeight);
        borderColor = border;
        fillColor = fill;
        shape = shapeType;
        fillMode = mode;
    }

    public ProgressBar(MenuCanvas canvas, int maxValue, int initialValue)
    {
        this(canvas, maxValue, initialValue, defaultBorderColor, defaultValue, defaultShape,
                defaultFillMode);
    }

    /**
     * Each call makes a new task; stop cancels only the latest one, so stop must follow start,
     * since task is only set there.
     */
    public final void start(int delay, int period, int step)
    {
        task = new ProgressTask(this, step);
        timer.schedule(task, delay, period);
        running = true;
    }

    public final void stop()
    {
        task.cancel();
        running = false;
    }

    /**
     * Any value above max or below zero becomes max rather than the nearer bound, so -1 shows a
     * full bar.
     */
    private void clampValue()
    {
        if ((value > max) || (value < 0))
        {
            value = max;
        }
    }

    private void setValue(int newValue)
    {
        if (value == newValue)
        {
            return;
        }

        value = newValue;
        clampValue();
        screen.requestRepaint();
    }

    public final void increment(int amount)
    {
        // Wraps around past max: with max 20 and value 19, increment(3) gives 22 % 21 = 1.
        setValue((value + amount) % (max + 1));
    }

    /**
     * Caps max at 50 and replaces a negative max with defaultMax, so -5 becomes 20 with the
     * shipped defaults.
     */
    private void clampMax()
    {
        if (max > 50)
        {
            max = 50;
        }

        if (max < 0)
        {
            max = defaultMax;
        }
    }

    private void setMax(int newMax)
    {
        // An unchanged max returns early, skipping both the clamp and the repaint.
        if (max == newMax)
        {
            return;
        }

        max = newMax;
        clampMax();
        if (screen != null)
        {
            screen.requestRepaint();
        }
    }

    private void setHeight(int height)
    {
        barHeight = height;
        screen.requestRepaint();
    }

    public final void setStyle(int shapeType, int mode)
    {
        shape = shapeType;
        fillMode = mode;
        if (screen != null)
        {
            screen.requestRepaint();
        }
    }

    public final boolean isRunning()
    {
        return (running);
    }

    /**
     * The outline sits one pixel outside the fill area; the round-rect arc size scales as one
     * twentieth of the width and height.
     */
    private void drawBorder(Graphics graphics, int x, int y, int width, int height)
    {
        graphics.setColor(borderColor);
        switch (shape)
        {
            case 0:
                graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
                // falls through: the rectangular shape also gets the rounded outline
            case 1:
                graphics.drawRoundRect(x - 1, y - 1, width + 1, height + 1, width / 20,
                        height / 20);
        }
    }

    /**
     * The shape picks the rect or round-rect family and the fill mode picks a solid run, separate
     * blocks or circles; other shape or mode values draw no fill.
     */
    private void drawFill(Graphics graphics, int x, int y, int height)
    {
        int cell;
        graphics.setColor(fillColor);
        switch (shape)
        {
            case 0:
                switch (fillMode)
                {
                    case 0:
                        // A solid bar covers value cells, so value 10 with 6-pixel cells fills 60
                        // pixels.
                        graphics.fillRect(x, y, value * cellWidth, height);
                        return;
                    case 1:
                        for (cell = 1; cell <= value; ++cell)
                        {
                            // Each block takes five sixths of its cell, leaving a gap between
                            // cells.
                            graphics.fillRect(x + ((cell - 1) * cellWidth), y, (5 * cellWidth) / 6, height);
                        }

                        return;
                    case 2:
                        for (cell = 1; cell <= value; ++cell)
                        {
                            // Circles are as wide as a cell, shifted a sixth of a cell right and
                            // centred on the bar's middle.
                            graphics.drawArc(x + ((cell - 1) * cellWidth) + (cellWidth / 6),
                                    (y + (height / 2)) - (cellWidth / 2), cellWidth,
                                    cellWidth, 0, 360);
                        }

                        return;
                }

                return;
            case 1:
                switch (fillMode)
                {
                    case 0:
                        graphics.fillRoundRect(x + 1, y, value * cellWidth, height, 5, 5);
                        return;
                    case 1:
                        for (cell = 1; cell <= value; ++cell)
                        {
                            graphics.fillRoundRect(x + ((cell - 1) * cellWidth), y,
                                    (5 * cellWidth) / 6, height, 5, 5);
                        }

                        return;
                    case 2:
                        for (cell = 1; cell <= value; ++cell)
                        {
                            graphics.fillArc(x + ((cell - 1) * cellWidth) + (cellWidth / 6),
                                    (y + (height / 2)) - (cellWidth / 2), cellWidth,
                                    cellWidth, 0, 360);
                        }

                        return;
                }

                return;
        }

    }

    /**
     * Unlike the base version, this draws the label at the margin and leaves 2 extra pixels before
     * the bar.
     */
    protected final int paintText(Graphics graphics, int y)
    {
        if ((text != null) && (text.compareTo("") != 0))
        {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(margin, y, getStringWidth(text), getTextHeight());
            drawText(graphics, text, margin, y);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return y + getTextHeight() + 2;
        }

        return y;
    }

    protected final int paint(Graphics graphics, int y)
    {
        int barY = super.paint(graphics, y);
        int contentWidth = screen.getContentWidth();
        int barWidth = contentWidth - (2 * margin);
        // With content width 176 the bar is 176 - 40 = 136 wide; at max 20 each cell is 136 / 20 =
        // 6 pixels, so a full bar fills 120.
        cellWidth = barWidth / max;
        this.drawBorder(graphics, margin, barY, barWidth, barHeight);
        this.drawFill(graphics, margin, barY, barHeight);
        // The returned advance uses only the bar height from the original y, not the label height
        // above it.
        return y + getHeight();
    }

    /**
     * A progress bar never consumes keys.
     */
    final boolean acceptsKey(int key)
    {
        return false;
    }

    public final int getHeight()
    {
        return barHeight;
    }

    protected final int getPreferredHeight(int width)
    {
        return getHeight();
    }
}
