/*
 * Displays a PDF one page at a time in a custom View. The Configurator returned by fromAsset
 * collects the file, first page and listener, and its load() opens a PdfRenderer over a read-only
 * descriptor, then selects the page through showPage. showPage only records the 1-based page,
 * discards the cached bitmap and notifies the listener. The actual rendering happens lazily in
 * onDraw, which caches the bitmap until the page or view size changes. recycle resets all state
 * and closes the renderer; it runs on each load, on an open failure and on detach.
 */
package com.lorrazo.book.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lorrazo.book.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * Shows one page of a PDF file at a time, rendered by Android's PdfRenderer and fitted to the view;
 * a fling left or up turns to the next page, right or down to the previous one. A file that can't
 * be opened shows its error instead.
 */
public class PDFView extends View {

	private PdfRenderer renderer;
	private int pageCount;
	private int curPage;
	private Bitmap pageBitmap;
	private OnPageChangeListener onPageChangeListener;
	private String errorMsg;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector keep receiving the rest of the
				// gesture, so onFling can fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The dominant axis decides the direction, so vx=-900, vy=200 picks the next page;
				// showPage ignores moves past the first or last page.
				boolean next = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX < 0 : velocityY < 0;
				showPage(next ? curPage + 1 : curPage - 1);
				return true;
			}
		});
	}

	/**
	 * The file fileName in the directory dir; its pages come in on load().
	 */
	public Configurator fromAsset(String dir, String fileName) {
		return new Configurator(new File(dir, fileName));
	}

	public class Configurator {
		private final File file;
		/**
		 * The first page is 1 unless defaultPage is called, and the Integer passed there must not
		 * be null because it is unboxed.
		 */
		private int defaultPage = 1;
		private OnPageChangeListener onPageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		/** 1-based page shown first. */
		public Configurator defaultPage(Integer defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
			this.onPageChangeListener = onPageChangeListener;
			return this;
		}

		public void load() {
			PDFView.this.load(file, defaultPage, onPageChangeListener);
		}
	}

	private void load(File file, int defaultPage, OnPageChangeListener listener) {
		// Closing any previous renderer first lets one view be reloaded with another file.
		recycle();
		onPageChangeListener = listener;
		try {
			renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			pageCount = renderer.getPageCount();
		} catch (Throwable e) {
			// a missing or unreadable file: no pages, the error is shown
			recycle();
			errorMsg = "打开PDF文件失败：" + file.getPath() + "（" + e.getMessage() + "）";
			Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
			invalidate();
			return;
		}
		// An out-of-range defaultPage is ignored by showPage, which leaves curPage at 0, so onDraw
		// draws nothing.
		curPage = 0;
		showPage(defaultPage);
	}

	private void showPage(int page) {
		// Pages outside 1..pageCount and the current page are ignored, so the listener fires only
		// on a real change.
		if (renderer == null || page < 1 || page > pageCount || page == curPage)
			return;
		curPage = page;
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		invalidate();
		if (onPageChangeListener != null)
			onPageChangeListener.onPageChanged(curPage, pageCount);
	}

	/**
	 * Renders the current page at the largest size that fits the view.
	 */
	private Bitmap renderPage() {
		PdfRenderer.Page page = renderer.openPage(curPage - 1);
		try {
			// The fit scale is the smaller of the two ratios; a 600x800 page in a 1080x1920 view
			// gives min(1.8, 2.4)=1.8 and a 1080x1440 bitmap.
			float scale = Math.min((float) getWidth() / page.getWidth(), (float) getHeight() / page.getHeight());
			Bitmap bmp = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
					Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
			// The bitmap is filled white first because render draws onto it, and areas without
			// content would otherwise stay transparent.
			bmp.eraseColor(Color.WHITE);
			page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			return bmp;
		} finally {
			// Only one page may be open at a time, so the page is closed even when rendering
			// throws.
			page.close();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached bitmap was sized for the old dimensions; dropping it makes the next onDraw
		// render at the new size.
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (errorMsg != null) {
			paint.setColor(Color.RED);
			canvas.drawText(errorMsg, 10, getHeight() / 2, paint);
			return;
		}
		// Nothing is drawn before a page is chosen or while the view has no size yet.
		if (renderer == null || curPage < 1 || getWidth() == 0 || getHeight() == 0)
			return;
		if (pageBitmap == null)
			pageBitmap = renderPage();
		// The fitted bitmap is centered by splitting the leftover space evenly on each axis.
		canvas.drawBitmap(pageBitmap, (getWidth() - pageBitmap.getWidth()) / 2,
				(getHeight() - pageBitmap.getHeight()) / 2, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private void recycle() {
		errorMsg = null;
		pageCount = 0;
		curPage = 0;
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		if (renderer != null) {
			renderer.close();
			renderer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the renderer and bitmap when the view leaves the window; a later load reopens
		// everything.
		recycle();
		super.onDetachedFromWindow();
	}
}
