/*
 * Draws an AR overlay from a shared POI list and a shared orientation array: a compass in the
 * lower-left corner, reference lines around the centre, and label boxes for nearby POIs. The
 * constructor stores both references and calls initPoiList, which treats element 0 as the current
 * position and fills every later POI's distance, bearing and clamped offsets from it. onDraw then
 * reads those values together with orientation[0], orientation[1] and orientation[2] on every
 * frame. Because the array is kept by reference, the caller's updates to it take effect on the
 * next draw.
 */
package com.lorrazo.maps.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * POI绘制视图类
 */
public class PoiView extends View {

	/**
	 * Set true on attach and false on detach.
	 */
	protected boolean mAnimate;

	private List<NearPoi> pois; // POI的数据集合
	private float[] orientation; // 方向数组
	private Paint paint = new Paint(); // 画笔
	private Path path = new Path(); // 路径
	/**
	 * 120 by 120 box centred on the origin, matching the radius-60 compass disc drawn in onDraw.
	 */
	private RectF arcBounds = new RectF(-60, -60, 60, 60); // 罗盘扇形的外接矩形

	/**
	 * 构造函数，仅传入context
	 */
	public PoiView(Context context) {
		// orientation stays null here, so onDraw returns without drawing anything.
		super(context);
	}

	/**
	 * 构造函数，传入参数
	 */
	public PoiView(Context context, List<NearPoi> pois, float[] orientation) {
		super(context);
		this.path.moveTo(0, -25);
		this.path.lineTo(-10, 30);
		this.path.lineTo(0, 25);
		this.path.lineTo(10, 30);
		this.path.close();
		this.pois = pois;
		this.orientation = orientation;
		// Offsets are computed once, so later changes to the list take effect only after
		// initPoiList runs again.
		this.initPoiList(); // 初始化POI
	}

	/**
	 * 计算两点之间的球面距离（米）
	 */
	private static double gps2m(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		double radLatA = lat_a * Math.PI / 180.0;
		double radLatB = lat_b * Math.PI / 180.0;
		double s = Math.asin(Math.sqrt(Math.pow(Math.sin((radLatA - radLatB) / 2.0), 2.0)
				+ Math.cos(radLatA) * Math.cos(radLatB)
				* Math.pow(Math.sin((lng_a - lng_b) * Math.PI / 180.0 / 2.0), 2.0)));
		// Haversine distance on a sphere of radius 6378137 m; both operands of the division are
		// longs, so the result is whole metres.
		return Math.round(s * 2.0 * 6378137.0 * 10000.0) / 10000L;
	}

	/**
	 * 东西方向偏移量的容差，绝对值不超过该值时视为0
	 */
	public static final double PUBLIC_TOLERANCE_U = 0.000000000005;

	/** 计算当前所在位置与目的地之间的方位角（度）
	 * @param startX 当前位置的经度
	 * @param startY 当前位置的纬度
	 * @param endX 目标地的经度
	 * @param endY 目标地的纬度
	 * @return 当前位置与目标地的角度方向
	 */
	public double get_Line_Angle(
			double startX, double startY, double endX, double endY) {

		// 东西方向距离
		double offset_X = endX - startX;
		// 南北方向距离
		double offset_Y = endY - startY;

		double joAngle = 0;
		// Below this tolerance offset_X counts as zero, which keeps offset_Y / offset_X from
		// blowing up.
		if (offset_X > PUBLIC_TOLERANCE_U || offset_X < -PUBLIC_TOLERANCE_U) { // 如果东西方向有距离
			double tmp = Math.atan(Math.abs(offset_Y / offset_X)); // 弧度
			tmp = tmp * 180.0 / Math.PI; // 角度
			if (offset_Y > 0 && offset_X < 0) // 南北偏移量大于0，东西偏移量小于0
			{
				joAngle = 180 - tmp;
			} else if (offset_Y <= 0 && offset_X < 0) {// 南北偏移量小于等于0，东西偏移量小于0
				joAngle = tmp + 180;
			} else if (offset_Y < 0 && offset_X > 0) {// 南北偏移量小于0，东西偏移量大于0
				joAngle = 360 - tmp;
			} else {
				joAngle = tmp;// 其余情况
			}
		} else // 如果东西方向偏移量为0
		{
			// A point exactly on the start position (both offsets zero) also gets 90.
			joAngle = offset_Y > 0 ? 90 : (offset_Y < 0 ? 270 : 90);
		}

		// 调整成，正北为0度，顺时针，南为180度，正南为180度,西为270度
		joAngle -= 180;
		// After subtracting 180 the angle lies in [-180, 180), so the result ends in [0, 360) and
		// the return value in (0, 360]. For example, due east gives tmp 0, then 180, then 180; due
		// north gives 90, then 270, then 90.
		if (joAngle > 360) {
			joAngle -= 360;
		}
		if (joAngle > 180) {
			joAngle -= 360;
		} // always joAngle <= 180
		if (joAngle < 0) {
			joAngle += 360;
		}

		// 将角度镜像化
		return 360 - joAngle;
	}

	/**
	 * 计算身边每个点的经纬度差值
	 */
	public void initPoiList() {

		if (pois == null || pois.size() == 0)
			return;
		// Index 0 is the reference position and is skipped; with one element nothing is filled.
		for (int i = 1; i < pois.size(); i++) {
			double lat_b = pois.get(i).getLat();
			double lng_b = pois.get(i).getLon();
			double lat_a = pois.get(0).getLat();
			double lng_a = pois.get(0).getLon();
			NearPoi target = pois.get(i);

			// 计算当前点与目标点的距离
			double distance = gps2m(lat_b, lng_b, lat_a, lng_a);
			target.setDis(distance);

			// 计算当前点到目标点的方位角
			target.setRad(get_Line_Angle(pois.get(0).getLon(), pois.get(0)
					.getLat(), pois.get(i).getLon(), pois.get(i).getLat()));

			// 计算经度差比例
			double dx = (pois.get(i).getLon() - pois.get(0).getLon()) * 1e5 / 2;
			// Degrees times 1e5 / 2, clamped to ±40 so each dot stays inside the compass. For
			// example, 0.0004° gives 20, while 0.001° gives 50 and is clamped to 40.
			if (dx > 40) {
				dx = 40;
			}
			if (dx < -40) {
				dx = -40;
			}
			target.setDx(dx);

			// 计算维度差比例
			double dy = (pois.get(i).getLat() - pois.get(0).getLat()) * 1e5 / 2;
			if (dy > 40) {
				dy = 40;
			}
			if (dy < -40) {
				dy = -40;
			}
			target.setDy(dy);
		}
	}

	/**
	 * 画出Poi点
	 */
	public void DrawPoi(Canvas canvas, NearPoi poi) {
		Paint paint = this.paint;
		Path path = new Path();

		int w = canvas.getWidth();
		int h = w / 2;
		// Same base value onDraw uses for its reference lines. For example, with orientation[2] =
		// 0 and w = 1080: 0 - 540 - 50 = -590, so L = 1080 + 590 = 1670.
		double L = ((Math.abs(orientation[2]) / 90) * w * 2) / 3;
		L -= h;
		L -= 50;
		L = w - (int) L;

		double angle = poi.getRad() - orientation[0];
		// Wraps the heading difference into [-180, 180). For example, bearing 350 with heading 10
		// gives 340, then 880 % 360 = 160, then -20.
		angle = ((angle % 360) + 540) % 360 - 180;

		// Only POIs within 45° of the heading get a label.
		if (Math.abs(angle) > 45) {
			return;
		}

		paint.setTextSize(24);
		paint.setStrokeWidth(1);
		int x = (int) (angle * 5);
		double yOffset = L * poi.getDis() / 2000;
		yOffset += 100;
		// k scales the label's distance from the origin by tilt; any magnitude below 1 is raised
		// to 1.
		float k = (90 - Math.abs(orientation[2])) / 20;
		if (Math.abs(k) < 1)
			k = 1;
		float y = -(int) yOffset;
		y *= k;
		int zh = (int) poi.getDis();
		float dy = 80;
		// Half the box width is half the text width plus 20, leaving room for the red dot on the
		// left.
		float dx = paint.measureText(poi.getName()) / 2 + 10 + 10;
		path.moveTo(x, y);
		path.lineTo(x - 10, y - 10);
		path.lineTo(x - dx, y - 10);
		path.lineTo(x - dx, y - 10);
		path.lineTo(x - dx, y - dy);
		path.lineTo(x + dx, y - dy);
		path.lineTo(x + dx, y - 10);
		path.lineTo(x + 10, y - 10);
		path.close();
		paint.setColor(Color.argb(255, 0, 0, 0));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(x - dx + 15, y - dy + 21, 8, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(poi.getName(), x - dx + 30, y - dy + 30, paint);

		paint.setTextSize(16);
		paint.setColor(Color.LTGRAY);
		canvas.drawText(zh + "m", x - dx + 30, y - dy + 56, paint);
	}

	/** 绘制当前位置和目的地的位置情况 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (orientation == null)
			return;

		Paint paint = this.paint;

		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1.5f);
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		int cx = w / 2; // 画图横坐标
		int cy = h / 2; // 画图纵坐标
		float rings = 4;
		canvas.save();
		canvas.translate(80, h - 80); // 罗盘的坐标（80,h-80）
		paint.setColor(Color.rgb(35, 35, 35));
		canvas.drawCircle(0, 0, 60, this.paint);
		paint.setColor(Color.rgb(39, 65, 126));
		// Drawn before the rotation, so this 90° sector stays fixed on the left while the rings
		// and letters below turn with orientation[0].
		canvas.drawArc(this.arcBounds, 135, 90, true, this.paint);
		canvas.rotate(-orientation[0]);
		paint.setColor(Color.argb(50, 200, 200, 200));
		paint.setStyle(Paint.Style.STROKE);

		for (int r = 1; r <= rings; r++) { // 同心圆从内到外（依次外加15）
			canvas.drawCircle(0, 0, r * 15, this.paint);
		}

		paint.setColor(Color.RED);
		paint.setTextSize(18);
		canvas.drawText("北", -9, -40, this.paint);

		paint.setColor(Color.GRAY);
		canvas.drawText("南", -9, 52, this.paint);
		canvas.drawText("西", -56, 5, this.paint);
		canvas.drawText("东", 36, 5, this.paint);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(0, -32, 3, this.paint); // 画出四个点
		canvas.drawCircle(0, 32, 3, this.paint);
		canvas.drawCircle(-32, 0, 3, this.paint);
		canvas.drawCircle(32, 0, 3, this.paint);
		// Together with passing (dy, dx) to drawCircle, this turn positions each POI dot by its
		// clamped offsets around the compass centre.
		canvas.rotate(-90);

		paint.setColor(Color.rgb(220, 100, 99));
		for (int i = 1; i < this.pois.size(); i++) { // 画出所有的点
			canvas.drawCircle((float) this.pois.get(i).getDy(),
					(float) this.pois.get(i).getDx(), 4, this.paint);
		}
		canvas.restore();

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2.5f);
		canvas.save();
		canvas.translate(cx, cy); // 画图

		canvas.rotate(-orientation[1]);

		int n = 30;
		double L = (Math.abs(orientation[2]) / 90) * w * 2 / 3;

		L -= cx;

		L -= 50;
		int step = 1;
		String sd = "";
		for (int i = 1; i < 15; i++) {
			canvas.drawLine((float) L, -h, (float) L, 2 * h, this.paint);
			// step doubles each pass, so the 14 vertical lines are spaced 3, 6, 12, … pixels
			// apart.
			step *= 2;
			L += step * 1.5; // 竖线
		}

		// 绘制俯仰角水平参考线
		L = (Math.abs(orientation[2]) / 90) * w * 2 / 3;
		L -= cx;
		L -= 50;

		double pitch = Math.abs(90.0 - Math.abs(orientation[2]));
		double step_angleRange = pitch;
		sd += pitch + " , ";
		for (int i = 2; i < n; i++) // 绘制平行参考线
		{
			float lineY = (float) step_angleRange;
			canvas.drawLine((float) L, lineY, (float) L + 2 * h,
					lineY * 20f, paint);
			canvas.drawLine((float) L, -lineY,
					(float) L + 2 * h, -lineY * 20f, this.paint);
			// Each new pair of lines moves out by pitch + 10, and each line runs from (L, y) to (L
			// + 2h, 20y).
			step_angleRange = step_angleRange + pitch + 10;
			sd += step_angleRange + " , ";
		}

		// This restore matches the save before the reference-line translate.
		canvas.restore();
		// The translate and rotation above are undone, so the POIs are drawn from the original
		// frame.
		canvas.translate(w, cy); // 画图

		// With the translate to (w, cy), this turn makes DrawPoi's x run vertically on screen and
		// its negative y run leftward from the right edge.
		canvas.rotate(-90);

		for (int i = 1; i < pois.size(); i++) // 绘制poi点
		{
			DrawPoi(canvas, pois.get(i));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		mAnimate = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAnimate = false;
		super.onDetachedFromWindow();
	}
}
