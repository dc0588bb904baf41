/*
 * Custom view that draws two rows of 16 rounded tooth shapes, each labelled with its number. Each
 * shape is filled from severityColors according to the severity stored for that tooth. The colours
 * are read once from resources in the constructor, while setColors replaces the tooth-to-severity
 * map and redraws. A lifted touch is mapped back to a grid cell, and that cell's tooth number goes
 * to the Handler.
 */
package org.calretro.dentist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import org.calretro.dentist.R;

/**
 * The 32 adult teeth in FDI numbering, 18 to 11 and 21 to 28 above, 48 to 41 and 31 to 38 below.
 * A tooth with a severity is filled with its colour; the others stay plain. A tap on a tooth is
 * handed to the Handler.
 */
public class DentitionUI extends View {

	public interface Handler {

		public void onToothClicked(int toothNumber);

	}

	/**
	 * Teeth in screen order, left to right. Row 0 is the upper jaw and row 1 the lower. onDraw and
	 * onTouchEvent both index this table, which keeps drawing and hit testing in step.
	 */
	private static final int[][] TEETH = {
			{ 18, 17, 16, 15, 14, 13, 12, 11, 21, 22, 23, 24, 25, 26, 27, 28 },
			{ 48, 47, 46, 45, 44, 43, 42, 41, 31, 32, 33, 34, 35, 36, 37, 38 } };

	/**
	 * Starts empty, so every tooth draws white until setColors is called.
	 */
	private SparseIntArray colors = new SparseIntArray();

	private Handler handler;

	private int[] severityColors;

	private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DentitionUI(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = getResources().obtainTypedArray(R.array.severity_colors);
		severityColors = new int[array.length()];
		for (int i = 0; i < severityColors.length; i++) {
			// Entries with no colour value fall back to white.
			severityColors[i] = array.getColor(i, Color.WHITE);
		}
		array.recycle();

		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(2);
		line.setColor(Color.DKGRAY);
		text.setColor(Color.BLACK);
		text.setTextAlign(Paint.Align.CENTER);
		// 12 dp in pixels, for example 36 px at density 3.
		text.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Maps tooth number to severity. Teeth that are not listed are drawn plain.
	 */
	public void setColors(SparseIntArray colors) {
		// The map is kept by reference. Later changes to it appear only after the next invalidate.
		this.colors = colors;
		invalidate();
	}

	/**
	 * The chart is a grid of 16 columns and two rows, one tooth a cell.
	 */
	private RectF getCell(int row, int column) {
		// For example, an 800x300 view gives cells 50 wide and 150 high.
		float width = getWidth() / 16f;
		float height = getHeight() / 2f;
		return new RectF(column * width, row * height, (column + 1) * width, (row + 1) * height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 16; column++) {
				int tooth = TEETH[row][column];
				RectF cell = getCell(row, column);
				// The shape is two cell widths tall, centred vertically and inset 2 px at each
				// side. In a 50x150 cell it covers 46x100 px, leaving room for the label.
				RectF shape = new RectF(cell.left + 2, cell.centerY() - cell.width(), cell.right - 2, cell.centerY() + cell.width());

				// -1 marks a tooth with no entry. It, and any severity outside the colour array,
				// is filled white.
				int severity = colors.get(tooth, -1);
				fill.setColor(severity >= 0 && severity < severityColors.length ? severityColors[severity] : Color.WHITE);
				canvas.drawRoundRect(shape, cell.width() / 3, cell.width() / 3, fill);
				// The same shape is drawn twice: the fill first, then the grey outline on top.
				canvas.drawRoundRect(shape, cell.width() / 3, cell.width() / 3, line);

				// drawText's y is the baseline. Upper labels therefore sit half a text height
				// above the shape, and lower labels one text height below its bottom edge.
				float y = row == 0 ? shape.top - text.getTextSize() / 2 : shape.bottom + text.getTextSize();
				canvas.drawText(String.valueOf(tooth), cell.centerX(), y, text);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift counts as a tap. The size check avoids dividing by zero before
		// layout.
		if (event.getAction() == MotionEvent.ACTION_UP && handler != null && getWidth() > 0 && getHeight() > 0) {
			// Clamped because a touch on the far edge gives x * 16 / width = 16. For example, x =
			// 799 in an 800 px wide view gives 15, which is tooth 28 on row 0.
			int column = Math.min(15, (int) (event.getX() * 16 / getWidth()));
			int row = Math.min(1, (int) (event.getY() * 2 / getHeight()));
			// Touches a full cell or more left of or above the view give negative cells and are
			// ignored.
			if (column >= 0 && row >= 0) handler.onToothClicked(TEETH[row][column]);
		}
		// Consumes every event so the view keeps receiving the gesture through to ACTION_UP.
		return true;
	}
}
