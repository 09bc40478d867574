/*
 * A Canvas wrapper that sends each drawing, transform, clip and save/restore call to another
 * Canvas held in target. Its own inherited Canvas state is never used. The only calls that change
 * anything before forwarding are the five drawBitmap overloads. Each of them makes sure bitmap
 * filtering is on: it uses a shared filtering Paint when the caller passes null, and otherwise
 * switches the flag on in the caller's own Paint. This lets code that draws bitmaps without
 * filtering get smoothed scaling on the target. Mesh, vertex, text and picture drawing go through
 * untouched.
 */
package com.torreza.race.logger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

final class FilteredCanvas extends Canvas {
    /**
     * Must be set before any call: every override dereferences it, so a null target throws
     * NullPointerException on the first use.
     */
    Canvas target;
    /**
     * FILTER_BITMAP_FLAG makes scaled bitmaps drawn with this paint smoothed rather than
     * nearest-pixel; one instance is shared by all null-paint bitmap draws.
     */
    private final Paint defaultPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    @Override
    public final void setBitmap(Bitmap bitmap) {
        // Retargets the wrapped canvas, so width, height and opacity below then describe the new
        // bitmap.
        this.target.setBitmap(bitmap);
    }

    @Override
    public final boolean isOpaque() {
        return target.isOpaque();
    }

    @Override
    public final int getWidth() {
        return target.getWidth();
    }

    @Override
    public final int getHeight() {
        return target.getHeight();
    }

    @Override
    public final int save() {
        // Save counts come from target, so a value returned here is the one restoreToCount
        // expects; mixing direct calls on target with calls through this wrapper shares one stack.
        return target.save();
    }

    @Override
    public final int save(int saveFlags) {
        return target.save(saveFlags);
    }

    @Override
    public final int saveLayer(RectF bounds, Paint paint, int saveFlags) {
        // Layers are created on target, and the matching restore must also pass through to target,
        // which it does.
        return target.saveLayer(bounds, paint, saveFlags);
    }

    @Override
    public final int saveLayer(float left, float top, float right, float bottom,
                         Paint paint, int saveFlags) {
        return target.saveLayer(left, top, right, bottom, paint, saveFlags);
    }

    @Override
    public final int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
        return target.saveLayerAlpha(bounds, alpha, saveFlags);
    }

    @Override
    public final int saveLayerAlpha(float left, float top, float right, float bottom,
                              int alpha, int saveFlags) {
        return target.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
    }

    @Override
    public final void restore() {
        target.restore();
    }

    @Override
    public final int getSaveCount() {
        return target.getSaveCount();
    }

    @Override
    public final void restoreToCount(int saveCount) {
        target.restoreToCount(saveCount);
    }

    @Override
    public final void translate(float dx, float dy) {
        // Transforms change target's matrix, so they also affect later draws made directly on
        // target.
        target.translate(dx, dy);
    }

    @Override
    public final void scale(float sx, float sy) {
        target.scale(sx, sy);
    }

    @Override
    public final void rotate(float degrees) {
        target.rotate(degrees);
    }

    @Override
    public final void skew(float kx, float ky) {
        target.skew(kx, ky);
    }

    @Override
    public final void concat(Matrix matrix) {
        target.concat(matrix);
    }

    @Override
    public final void setMatrix(Matrix matrix) {
        target.setMatrix(matrix);
    }

    @Override
    public final void getMatrix(Matrix ctm) {
        // Fills ctm with target's current matrix, not the wrapper's unused one.
        target.getMatrix(ctm);
    }

    @Override
    public final boolean clipRect(RectF rect, Region.Op op) {
        // Clips narrow target's clip, which quickReject and getClipBounds below then report.
        return target.clipRect(rect, op);
    }

    @Override
    public final boolean clipRect(Rect rect, Region.Op op) {
        return target.clipRect(rect, op);
    }

    @Override
    public final boolean clipRect(RectF rect) {
        return target.clipRect(rect);
    }

    @Override
    public final boolean clipRect(Rect rect) {
        return target.clipRect(rect);
    }

    @Override
    public final boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
        return target.clipRect(left, top, right, bottom, op);
    }

    @Override
    public final boolean clipRect(float left, float top, float right, float bottom) {
        return target.clipRect(left, top, right, bottom);
    }

    @Override
    public final boolean clipRect(int left, int top, int right, int bottom) {
        return target.clipRect(left, top, right, bottom);
    }

    @Override
    public final boolean clipPath(Path path, Region.Op op) {
        return target.clipPath(path, op);
    }

    @Override
    public final boolean clipPath(Path path) {
        return target.clipPath(path);
    }

    @Override
    public final DrawFilter getDrawFilter() {
        // The draw filter is stored on target; the bitmap filtering added below comes from the
        // Paint and does not depend on it.
        return target.getDrawFilter();
    }

    @Override
    public final void setDrawFilter(DrawFilter filter) {
        target.setDrawFilter(filter);
    }

    @Override
    public final boolean quickReject(RectF rect, EdgeType type) {
        // Answered against target's current clip and matrix.
        return target.quickReject(rect, type);
    }

    @Override
    public final boolean quickReject(Path path, EdgeType type) {
        return target.quickReject(path, type);
    }

    @Override
    public final boolean quickReject(float left, float top, float right, float bottom, EdgeType type) {
        return target.quickReject(left, top, right, bottom, type);
    }

    @Override
    public final boolean getClipBounds(Rect bounds) {
        // Writes target's clip bounds into bounds; the boolean is target's answer about whether
        // the clip is non-empty.
        return target.getClipBounds(bounds);
    }

    @Override
    public final void drawRGB(int r, int g, int b) {
        // Colour fills take no Paint, so no filtering applies.
        target.drawRGB(r, g, b);
    }

    @Override
    public final void drawARGB(int a, int r, int g, int b) {
        target.drawARGB(a, r, g, b);
    }

    @Override
    public final void drawColor(int color) {
        target.drawColor(color);
    }

    @Override
    public final void drawColor(int color, PorterDuff.Mode mode) {
        target.drawColor(color, mode);
    }

    @Override
    public final void drawPaint(Paint paint) {
        target.drawPaint(paint);
    }

    @Override
    public final void drawPoints(float[] pts, int offset, int count, Paint paint) {
        target.drawPoints(pts, offset, count, paint);
    }

    @Override
    public final void drawPoints(float[] pts, Paint paint) {
        target.drawPoints(pts, paint);
    }

    @Override
    public final void drawPoint(float x, float y, Paint p) {
        target.drawPoint(x, y, p);
    }

    @Override
    public final void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        target.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public final void drawLines(float[] pts, int offset, int count, Paint paint) {
        target.drawLines(pts, offset, count, paint);
    }

    @Override
    public final void drawLines(float[] pts, Paint paint) {
        target.drawLines(pts, paint);
    }

    @Override
    public final void drawRect(RectF rect, Paint paint) {
        // Shape and line draws pass the caller's Paint unchanged, including null where target
        // accepts it.
        target.drawRect(rect, paint);
    }

    @Override
    public final void drawRect(Rect r, Paint paint) {
        target.drawRect(r, paint);
    }

    @Override
    public final void drawRect(float left, float top, float right, float bottom, Paint paint) {
        target.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public final void drawOval(RectF oval, Paint paint) {
        target.drawOval(oval, paint);
    }

    @Override
    public final void drawCircle(float cx, float cy, float radius, Paint paint) {
        target.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public final void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        target.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
    }

    @Override
    public final void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        target.drawRoundRect(rect, rx, ry, paint);
    }

    @Override
    public final void drawPath(Path path, Paint paint) {
        target.drawPath(path, paint);
    }

    @Override
    public final void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        // Null becomes the shared filtering paint. Otherwise setFilterBitmap(true) is set on the
        // caller's object and stays on after this call, so that Paint filters later bitmap draws
        // elsewhere too.
        if (paint == null)
            paint = defaultPaint;
        else
            paint.setFilterBitmap(true);
        // For example, a 100x100 bitmap drawn under a 2x scale comes out 200x200 with interpolated
        // pixels instead of doubled ones.
        target.drawBitmap(bitmap, left, top, paint);
    }

    @Override
    public final void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        // Same rule as above; src picks the part of the bitmap that is stretched into dst.
        if (paint == null)
            paint = defaultPaint;
        else
            paint.setFilterBitmap(true);
        target.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public final void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        // Integer-rectangle variant; the Paint handling matches the float variant above.
        if (paint == null)
            paint = defaultPaint;
        else
            paint.setFilterBitmap(true);
        target.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public final void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width, int height, boolean hasAlpha, Paint paint) {
        // The pixel-array overload gets the same treatment, so the flag is also set when no Bitmap
        // object is involved.
        if (paint == null)
            paint = defaultPaint;
        else
            paint.setFilterBitmap(true);
        target.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
    }

    @Override
    public final void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        // With a matrix that scales or rotates, the filter flag decides whether the result is
        // interpolated.
        if (paint == null)
            paint = defaultPaint;
        else
            paint.setFilterBitmap(true);
        target.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public final void drawBitmapMesh(Bitmap bitmap, int meshWidth, int meshHeight, float[] verts,
                               int vertOffset, int[] colors, int colorOffset, Paint paint) {
        // Not routed through the filtering logic: a null paint stays null and a given paint keeps
        // its own filter setting.
        target.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset,
                paint
        );
    }

    @Override
    public final void drawVertices(VertexMode mode, int vertexCount, float[] verts, int vertOffset,
                             float[] texs, int texOffset, int[] colors, int colorOffset, short[] indices, int indexOffset,
                             int indexCount, Paint paint) {
        // Vertex drawing also passes the paint through as given.
        target.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors,
                colorOffset, indices, indexOffset, indexCount, paint
        );
    }

    @Override
    public final void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        // Text overloads forward unchanged; glyph rendering does not depend on the bitmap filter
        // flag.
        target.drawText(text, index, count, x, y, paint);
    }

    @Override
    public final void drawText(String text, float x, float y, Paint paint) {
        target.drawText(text, x, y, paint);
    }

    @Override
    public final void drawText(String text, int start, int end, float x, float y, Paint paint) {
        target.drawText(text, start, end, x, y, paint);
    }

    @Override
    public final void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        target.drawText(text, start, end, x, y, paint);
    }

    @Override
    public final void drawPosText(char[] text, int index, int count, float[] pos, Paint paint) {
        target.drawPosText(text, index, count, pos, paint);
    }

    @Override
    public final void drawPosText(String text, float[] pos, Paint paint) {
        target.drawPosText(text, pos, paint);
    }

    @Override
    public final void drawTextOnPath(char[] text, int index, int count, Path path,
                               float hOffset, float vOffset, Paint paint) {
        target.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
    }

    @Override
    public final void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
        target.drawTextOnPath(text, path, hOffset, vOffset, paint);
    }

    @Override
    public final void drawPicture(Picture picture) {
        // Pictures replay their own recorded paints on target, so the wrapper's filtering does not
        // reach them.
        target.drawPicture(picture);
    }

    @Override
    public final void drawPicture(Picture picture, RectF dst) {
        target.drawPicture(picture, dst);
    }

    @Override
    public final void drawPicture(Picture picture, Rect dst) {
        target.drawPicture(picture, dst);
    }
}
