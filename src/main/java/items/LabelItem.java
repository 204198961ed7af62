/*
 * Paints a label row: an optional frame from an ImageStrip, centred vertically at the indent, then
 * the text after a gap. Text wider than the space left is either scrolled by a TextScroller, while
 * this row has focus, or cut to fit and given "..". The Timer and the scroller are static, so
 * every label shares one scroller; release cancels it so the next focused label can start its own.
 */
package items;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * A text row with an optional image frame from StripRegistry. Text too wide for the row scrolls
 * while the row has focus; otherwise it is cut and ends in "..".
 */
public final class LabelItem extends TextItem
{
    private int imageIndex;
    private int imageFrame;
    private int indent;
    private int gap;
    /**
     * Shared by all labels; scroll ticks run on this thread, not the painting thread.
     */
    private static Timer timer = new Timer();
    /**
     * Null when no label is scrolling; paint creates it and release clears it.
     */
    private static TextScroller scrollTask;

    public LabelItem(MenuCanvas canvas, String label)
    {
        // The private constructor leaves indent and gap at zero; only this public path sets 3 and
        // 8.
        this(canvas, label, -1, -1);
        indent = 3;
        gap = 8;
    }

    private LabelItem(MenuCanvas canvas, String label, int index, int frame)
    {
        super(canvas, label);
        setImage(index, frame);
    }

    public final int getFrame()
    {
        return imageFrame;
    }

    /**
     * Unlike setFrame this does not request a repaint, so it suits setup before the first paint.
     */
    public final void setImage(int index, int frame)
    {
        imageIndex = index;
        imageFrame = frame;
    }

    public final void setFrame(int frame)
    {
        imageFrame = frame;
        screen.requestRepaint();
    }

    public final void setIndent(int value)
    {
        indent = value;
    }

    /**
     * Starts at the scroller's offset when this label is focused and scrolling, otherwise at 0,
     * then drops characters from the end until the rest fits; returns the character count that
     * fits.
     */
    private int computeFitLength(int availableWidth)
    {
        int start = (scrollTask == null) || (!(isCurrent())) ? 0 : scrollTask.getStart();
        String fitted = text.substring(start, text.length());
        while (availableWidth < getStringWidth(fitted))
        {
            fitted = fitted.substring(0, fitted.length() - 1);
        }

        return fitted.length();
    }

    protected final int paint(Graphics graphics, int y)
    {
        int imageWidth;
        int contentWidth = screen.getContentWidth();
        int left = indent;
        ImageStrip strip = null;
        if (imageIndex >= 0)
        {
            strip = StripRegistry.getStrip(imageIndex);
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // A frame outside 0..count-1, or no strip, draws nothing and takes no width.
        if ((strip != null) && (imageFrame >= 0) && (imageFrame < strip.getCount()))
        {
            graphics.setClip(left, y + ((getHeight() - strip.getFrameHeight()) / 2),
                    strip.getImage(imageFrame).getWidth(), strip.getImage(imageFrame).getHeight());
            graphics.drawImage(strip.getImage(imageFrame), left, y
                    + ((getHeight() - strip.getFrameHeight()) / 2), Graphics.TOP
                    | Graphics.LEFT);
            imageWidth = strip.getFrameWidth();
        }
        else
        {
            imageWidth = 0;
        }

        // For example indent 3, a 16-pixel frame and gap 8 give textX = 27; with content width 176
        // that leaves 176 - 27 - 8 = 141 pixels.
        int textX = left + (imageWidth + gap);
        int textY = y + ((getHeight() - getTextHeight()) / 2);
        int availableWidth = contentWidth - textX - gap;
        int fitLength = this.computeFitLength(availableWidth);
        if (availableWidth < (getStringWidth(text)))
        {
            if (isCurrent())
            {
                // The scroller is created once for the focused label and ticks every 150 ms from
                // the start.
                if (scrollTask == null)
                {
                    scrollTask = new TextScroller(this, text.length(), fitLength);
                    timer.schedule(scrollTask, 0L, 150L);
                }

                graphics.setClip(textX, textY,
                        getStringWidth(scrollTask.windowText(text)), getTextHeight());
                this.drawText(graphics, scrollTask.windowText(text), textX, textY);
            }
            else
            {
                graphics.setClip(textX, textY,
                        getStringWidth(text.substring(0, fitLength - 2) + ".."), getTextHeight());
                // Keeps fitLength - 2 characters so the ".." suffix occupies roughly the space
                // those two characters took.
                this.drawText(graphics, text.substring(0, fitLength - 2) + "..", textX, textY);
            }
        }
        else
        {
            graphics.setClip(textX, textY, getStringWidth(text), getTextHeight());
            this.drawText(graphics, text, textX, textY);
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Returns textY plus the row height, measured from the centred text position rather than
        // from y.
        return textY + getHeight();
    }

    protected final void release()
    {
        if (scrollTask != null)
        {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    protected final void update()
    {
        super.update();
    }

    /**
     * The row is as tall as the larger of the text height and the frame height, and this also
     * drives the vertical centring in paint.
     */
    public final int getHeight()
    {
        ImageStrip strip = null;
        if (imageIndex >= 0)
        {
            strip = StripRegistry.getStrip(imageIndex);
        }

        int textHeight = getTextHeight();
        int imageHeight = strip == null ? 0 : strip.getFrameHeight();
        return textHeight > imageHeight ? textHeight : imageHeight;
    }
}
