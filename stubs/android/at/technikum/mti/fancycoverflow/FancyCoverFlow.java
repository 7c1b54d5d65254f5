// FancyCoverFlow 的替身: 封面流 Gallery, 离中心越远的项缩得越小, 饱和度越低, 转得越多
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {
	/** 作用距离取视图宽度的一半 */
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float unselectedSaturation = 1, unselectedScale = 1, scaleDownGravity = 0.5f;
	private int maxRotation, actionDistance = ACTION_DISTANCE_AUTO;
	private final Camera camera = new Camera();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/** 缩小时的竖直基准点: 0 顶部, 1 底部 */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/** 子项离中心的程度, -1..1 */
	private float effect(View child) {
		float distance = actionDistance == ACTION_DISTANCE_AUTO ? getWidth() / 2f : actionDistance;
		float e = (child.getLeft() + child.getWidth() / 2f - getWidth() / 2f) / Math.max(distance, 1);
		return Math.max(-1, Math.min(1, e));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		super.getChildStaticTransformation(child, t); // Gallery 的 unselectedAlpha
		float e = effect(child);
		Matrix m = t.getMatrix();
		camera.save();
		camera.rotateY(-e * maxRotation);
		camera.getMatrix(m);
		camera.restore();
		m.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		m.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		float scale = 1 - (1 - unselectedScale) * Math.abs(e);
		m.postScale(scale, scale, child.getWidth() / 2f, child.getHeight() * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1 - (1 - unselectedSaturation) * Math.abs(effect(child));
		if (saturation >= 1) return super.drawChild(canvas, child, drawingTime);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturation);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		int count = canvas.saveLayer(null, paint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}
}
