/*
 * Wraps another Canvas: each overriding method calls the same method on the delegate field and
 * returns its result, so drawing code that takes a Canvas can be aimed at any target by setting
 * delegate. Matrix, clip, save stack and draw filter all live in the delegate, and the wrapper
 * keeps no drawing state of its own. The five drawBitmap overloads are the only methods that alter
 * an argument: they swap a null paint for a shared filtering paint or switch filtering on in the
 * caller's paint before forwarding.
 */
package com.torreza.race.logger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

// Forwards every call to the delegate canvas and turns on bitmap filtering for bitmap draws.
final class ForwardingCanvas
    extends Canvas
{

    /**
     * Flag value 2 is Paint.FILTER_BITMAP_FLAG, so this paint smooths scaled or transformed
     * bitmaps. One instance is shared by every null-paint bitmap draw, so changing it would affect
     * all later ones.
     */
    private final Paint defaultPaint = new Paint(2);
    /**
     * Package-visible and assigned from outside with no initial value, so any call made before it
     * is set throws NullPointerException. Reassigning it between frames redirects all later output
     * without building a new wrapper.
     */
    Canvas delegate;

    /**
     * Rebinds the delegate to a new bitmap; the Canvas state inherited by this wrapper is not
     * touched.
     */
    public final void setBitmap(Bitmap bitmap)
    {
        delegate.setBitmap(bitmap);
    }

    public final boolean isOpaque()
    {
        return delegate.isOpaque();
    }

    /**
     * Width and height come from the delegate, so code that sizes its drawing from these sees the
     * real target rather than the unbacked wrapper.
     */
    public final int getWidth()
    {
        return delegate.getWidth();
    }

    public final int getHeight()
    {
        return delegate.getHeight();
    }

    /**
     * Saves push onto the delegate's stack, so a count returned here can be passed back to
     * restoreToCount on this wrapper and still match. Every save needs a matching restore before
     * the delegate is handed elsewhere.
     */
    public final int save()
    {
        return delegate.save();
    }

    public final int save(int saveFlags)
    {
        return delegate.save(saveFlags);
    }

    /**
     * Layer saves also land on the delegate's single stack. A layer opened here is therefore
     * closed by restore or restoreToCount made either through the wrapper or directly on the
     * delegate.
     */
    public final int saveLayer(RectF rectf, Paint paint, int saveFlags)
    {
        return delegate.saveLayer(rectf, paint, saveFlags);
    }

    public final int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags)
    {
        return delegate.saveLayer(left, top, right, bottom, paint, saveFlags);
    }

    public final int saveLayerAlpha(RectF rectf, int alpha, int saveFlags)
    {
        return delegate.saveLayerAlpha(rectf, alpha, saveFlags);
    }

    public final int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags)
    {
        return delegate.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
    }

    /**
     * Pops the delegate's stack; restoring more times than saved acts on the delegate exactly as
     * if it had been called directly.
     */
    public final void restore()
    {
        delegate.restore();
    }

    public final int getSaveCount()
    {
        return delegate.getSaveCount();
    }

    public final void restoreToCount(int saveCount)
    {
        delegate.restoreToCount(saveCount);
    }

    /**
     * Transforms change the delegate's current matrix. Later draws, whether through the wrapper or
     * straight on the delegate, see them until the matching restore.
     */
    public final void translate(float dx, float dy)
    {
        delegate.translate(dx, dy);
    }

    public final void scale(float sx, float sy)
    {
        delegate.scale(sx, sy);
    }

    public final void rotate(float degrees)
    {
        delegate.rotate(degrees);
    }

    public final void skew(float sx, float sy)
    {
        delegate.skew(sx, sy);
    }

    public final void concat(Matrix matrix)
    {
        delegate.concat(matrix);
    }

    /**
     * Replaces the delegate's whole matrix instead of combining with it, discarding any translate,
     * scale or concat applied since the last save.
     */
    public final void setMatrix(Matrix matrix)
    {
        delegate.setMatrix(matrix);
    }

    /**
     * Copies the delegate's current matrix into the given object; the wrapper's own matrix is
     * never consulted.
     */
    public final void getMatrix(Matrix matrix)
    {
        delegate.getMatrix(matrix);
    }

    /**
     * Clips narrow the delegate's drawing area, and the boolean reports whether its clip is
     * non-empty afterwards.
     */
    public final boolean clipRect(RectF rectf, android.graphics.Region.Op op)
    {
        return delegate.clipRect(rectf, op);
    }

    public final boolean clipRect(Rect rect, android.graphics.Region.Op op)
    {
        return delegate.clipRect(rect, op);
    }

    public final boolean clipRect(RectF rectf)
    {
        return delegate.clipRect(rectf);
    }

    public final boolean clipRect(Rect rect)
    {
        return delegate.clipRect(rect);
    }

    public final boolean clipRect(float left, float top, float right, float bottom, android.graphics.Region.Op op)
    {
        return delegate.clipRect(left, top, right, bottom, op);
    }

    public final boolean clipRect(float left, float top, float right, float bottom)
    {
        return delegate.clipRect(left, top, right, bottom);
    }

    public final boolean clipRect(int left, int top, int right, int bottom)
    {
        return delegate.clipRect(left, top, right, bottom);
    }

    public final boolean clipPath(Path path, android.graphics.Region.Op op)
    {
        return delegate.clipPath(path, op);
    }

    public final boolean clipPath(Path path)
    {
        return delegate.clipPath(path);
    }

    /**
     * A filter set here is installed on the delegate, so it applies to every draw that reaches it,
     * the bitmap draws below included.
     */
    public final DrawFilter getDrawFilter()
    {
        return delegate.getDrawFilter();
    }

    public final void setDrawFilter(DrawFilter drawfilter)
    {
        delegate.setDrawFilter(drawfilter);
    }

    /**
     * Rejection is tested against the delegate's clip and matrix, so a draw skipped on this answer
     * would also have been invisible on the real target.
     */
    public final boolean quickReject(RectF rectf, android.graphics.Canvas.EdgeType edgetype)
    {
        return delegate.quickReject(rectf, edgetype);
    }

    public final boolean quickReject(Path path, android.graphics.Canvas.EdgeType edgetype)
    {
        return delegate.quickReject(path, edgetype);
    }

    public final boolean quickReject(float left, float top, float right, float bottom, android.graphics.Canvas.EdgeType edgetype)
    {
        return delegate.quickReject(left, top, right, bottom, edgetype);
    }

    /**
     * Fills rect with the delegate's clip bounds in its current coordinates.
     */
    public final boolean getClipBounds(Rect rect)
    {
        return delegate.getClipBounds(rect);
    }

    /**
     * Colour fills and shape, line and point draws pass the caller's paint unchanged; only the
     * bitmap draws below adjust it.
     */
    public final void drawRGB(int r, int g, int b)
    {
        delegate.drawRGB(r, g, b);
    }

    public final void drawARGB(int a, int r, int g, int b)
    {
        delegate.drawARGB(a, r, g, b);
    }

    public final void drawColor(int color)
    {
        delegate.drawColor(color);
    }

    public final void drawColor(int color, android.graphics.PorterDuff.Mode mode)
    {
        delegate.drawColor(color, mode);
    }

    public final void drawPaint(Paint paint)
    {
        delegate.drawPaint(paint);
    }

    public final void drawPoints(float pts[], int offset, int count, Paint paint)
    {
        delegate.drawPoints(pts, offset, count, paint);
    }

    public final void drawPoints(float pts[], Paint paint)
    {
        delegate.drawPoints(pts, paint);
    }

    public final void drawPoint(float x, float y, Paint paint)
    {
        delegate.drawPoint(x, y, paint);
    }

    public final void drawLine(float startX, float startY, float stopX, float stopY, Paint paint)
    {
        delegate.drawLine(startX, startY, stopX, stopY, paint);
    }

    public final void drawLines(float pts[], int offset, int count, Paint paint)
    {
        delegate.drawLines(pts, offset, count, paint);
    }

    public final void drawLines(float pts[], Paint paint)
    {
        delegate.drawLines(pts, paint);
    }

    public final void drawRect(RectF rectf, Paint paint)
    {
        delegate.drawRect(rectf, paint);
    }

    public final void drawRect(Rect rect, Paint paint)
    {
        delegate.drawRect(rect, paint);
    }

    public final void drawRect(float left, float top, float right, float bottom, Paint paint)
    {
        delegate.drawRect(left, top, right, bottom, paint);
    }

    public final void drawOval(RectF rectf, Paint paint)
    {
        delegate.drawOval(rectf, paint);
    }

    public final void drawCircle(float cx, float cy, float radius, Paint paint)
    {
        delegate.drawCircle(cx, cy, radius, paint);
    }

    public final void drawArc(RectF rectf, float startAngle, float sweepAngle, boolean useCenter, Paint paint)
    {
        delegate.drawArc(rectf, startAngle, sweepAngle, useCenter, paint);
    }

    public final void drawRoundRect(RectF rectf, float rx, float ry, Paint paint)
    {
        delegate.drawRoundRect(rectf, rx, ry, paint);
    }

    public final void drawPath(Path path, Paint paint)
    {
        delegate.drawPath(path, paint);
    }

    /**
     * A null paint is replaced by the shared filtering paint. A non-null paint has filtering
     * switched on in the caller's own object, and it stays on after this call, so later draws with
     * that paint filter too.
     */
    public final void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
    {
        if (paint == null)
        {
            paint = defaultPaint;
        } else
        {
            paint.setFilterBitmap(true);
        }
        delegate.drawBitmap(bitmap, left, top, paint);
    }

    /**
     * Same paint handling for the source-to-destination draw. Filtering matters most here because
     * the src part is stretched to fill dst, for example 256 pixels wide onto 512.
     */
    public final void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint)
    {
        if (paint == null)
        {
            paint = defaultPaint;
        } else
        {
            paint.setFilterBitmap(true);
        }
        delegate.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * Integer-rectangle variant with the same paint handling as the RectF one.
     */
    public final void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint)
    {
        if (paint == null)
        {
            paint = defaultPaint;
        } else
        {
            paint.setFilterBitmap(true);
        }
        delegate.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * The colour-array variant gets the same null-or-enable paint handling before the array is
     * forwarded.
     */
    public final void drawBitmap(int colors[], int offset, int stride, int x, int y, int width, int height, boolean hasAlpha, Paint paint)
    {
        if (paint == null)
        {
            paint = defaultPaint;
        } else
        {
            paint.setFilterBitmap(true);
        }
        delegate.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
    }

    /**
     * Matrix variant: filtering smooths the pixels when the matrix rotates or scales the bitmap.
     */
    public final void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint)
    {
        if (paint == null)
        {
            paint = defaultPaint;
        } else
        {
            paint.setFilterBitmap(true);
        }
        delegate.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Mesh and vertex draws pass the paint as given, null included, with no filtering change.
     */
    public final void drawBitmapMesh(Bitmap bitmap, int meshWidth, int meshHeight, float verts[], int vertOffset, int colors[], int colorOffset, Paint paint)
    {
        delegate.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint);
    }

    public final void drawVertices(android.graphics.Canvas.VertexMode vertexmode, int vertexCount, float verts[], int vertOffset, float texs[], int texOffset, int colors[], int colorOffset, short 
            indices[], int indexOffset, int indexCount, Paint paint)
    {
        delegate.drawVertices(vertexmode, vertexCount, verts, vertOffset, texs, texOffset, colors, colorOffset, indices, indexOffset, indexCount, paint);
    }

    /**
     * Text draws forward the paint untouched, so text rendering depends only on the caller's paint
     * settings.
     */
    public final void drawText(char text[], int index, int count, float x, float y, Paint paint)
    {
        delegate.drawText(text, index, count, x, y, paint);
    }

    public final void drawText(String s, float x, float y, Paint paint)
    {
        delegate.drawText(s, x, y, paint);
    }

    public final void drawText(String s, int start, int end, float x, float y, Paint paint)
    {
        delegate.drawText(s, start, end, x, y, paint);
    }

    public final void drawText(CharSequence charsequence, int start, int end, float x, float y, Paint paint)
    {
        delegate.drawText(charsequence, start, end, x, y, paint);
    }

    public final void drawPosText(char text[], int index, int count, float pos[], Paint paint)
    {
        delegate.drawPosText(text, index, count, pos, paint);
    }

    public final void drawPosText(String s, float pos[], Paint paint)
    {
        delegate.drawPosText(s, pos, paint);
    }

    public final void drawTextOnPath(char text[], int index, int count, Path path, float hOffset, float vOffset, Paint paint)
    {
        delegate.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
    }

    public final void drawTextOnPath(String s, Path path, float hOffset, float vOffset, Paint paint)
    {
        delegate.drawTextOnPath(s, path, hOffset, vOffset, paint);
    }

    /**
     * Pictures are replayed by the delegate itself, so the bitmap draws recorded inside them skip
     * this wrapper's paint handling.
     */
    public final void drawPicture(android.graphics.Picture picture)
    {
        delegate.drawPicture(picture);
    }

    public final void drawPicture(android.graphics.Picture picture, RectF rectf)
    {
        delegate.drawPicture(picture, rectf);
    }

    public final void drawPicture(android.graphics.Picture picture, Rect rect)
    {
        delegate.drawPicture(picture, rect);
    }
}
