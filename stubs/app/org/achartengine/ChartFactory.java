/*
 * Stand-in for the achartengine library, which no registry reachable here serves: just the calls
 * that FragmentOne makes, drawing the series as a line chart with points, a grid and a fixed Y range.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartFactory {

    public static View getLineChartView(Context context, final XYMultipleSeriesDataset dataset,
                                        final XYMultipleSeriesRenderer renderer) {
        return new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(renderer.getMarginsColor());
                float width = getWidth(), height = getHeight();
                double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
                if (width <= 0 || height <= 0 || yMax <= yMin) return;
                if (renderer.isShowGrid()) {
                    paint.setColor(Color.LTGRAY);
                    paint.setStrokeWidth(1);
                    for (int i = 0; i <= 5; i++) {
                        canvas.drawLine(0, height * i / 5, width, height * i / 5, paint);
                        canvas.drawLine(width * i / 5, 0, width * i / 5, height, paint);
                    }
                }
                for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
                    XYSeries series = dataset.getSeriesAt(s);
                    XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
                    double xMin = series.getMinX(), xRange = Math.max(series.getMaxX() - xMin, 1);
                    paint.setColor(seriesRenderer.getColor());
                    float prevX = 0, prevY = 0;
                    for (int i = 0; i < series.getItemCount(); i++) {
                        float x = (float) ((series.getX(i) - xMin) / xRange * width);
                        float y = (float) (height - (series.getY(i) - yMin) / (yMax - yMin) * height);
                        paint.setStrokeWidth(seriesRenderer.getLineWidth());
                        if (i > 0) canvas.drawLine(prevX, prevY, x, y, paint);
                        if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                            canvas.drawCircle(x, y, seriesRenderer.getPointStrokeWidth() + 1, paint);
                        }
                        prevX = x;
                        prevY = y;
                    }
                }
            }
        };
    }
}
