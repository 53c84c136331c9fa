/*
 * A custom view that stacks bitmap layers, lets the user move, scale and rotate the selected layer
 * with gestures, and erase parts of it by drawing strokes. Touches in EDIT mode go to a
 * multi-touch controller, which reads and writes a layer's centre, scale and angle through the
 * canvas callbacks here. Touches in ERASE mode are mapped into the selected layer's unrotated,
 * unscaled pixel space and stored as paths. On each frame onDraw rebuilds every erased layer from
 * its source bitmap and its paths, then draws a dashed frame around the selected layer. Layers are
 * addressed both by list index (currentLayer) and by a stable id from getLayerId.
 */
package com.bravalia.rocker.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bravalia.rocker.photoeditor.MultiTouchController.MultiTouchObjectCanvas;
import com.bravalia.rocker.photoeditor.MultiTouchController.PointInfo;
import com.bravalia.rocker.photoeditor.MultiTouchController.PositionAndScale;

import java.util.ArrayList;
import java.util.Collections;

public class ImageEditor extends View implements MultiTouchObjectCanvas<ImageEditor.EImage> {
	
	/**
	 * One layer. position is the layer's centre in view pixels and size is the unscaled bitmap
	 * size. rotation is in degrees. The paths are in the bitmap's own pixel coordinates.
	 */
	public class EImage { 
		public Bitmap image = null;
		public Bitmap erase = null;
		public Canvas canvas = null;
		public PointF position = new PointF (), scale = new PointF(), size = new PointF();
		public float rotation = 0.0f;
		public boolean active = true, mirror = false;
		public int id = -1;
		public ArrayList<Path> path = new ArrayList<Path>();
		
		public EImage(){	
			
		}
		/**
		 * Shares the position, scale and size PointF objects with the source layer, so changing
		 * one changes the other. The path list is a new list holding the same Path objects.
		 * Requires another.image to be non-null, because the erase bitmap is sized from it.
		 */
		public EImage(EImage another){
			this.image = another.image;
			this.position = another.position;
			this.scale = another.scale;
			this.size = another.size;
			this.rotation = another.rotation;
			this.active = another.active;
			this.id = another.id;
			this.path = (ArrayList<Path>) another.path.clone();
			this.erase = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas( erase );
		}
		
		/**
		 * Must run after image is set. The new bitmap starts fully transparent and matches the
		 * image's pixel size, so stored path coordinates line up with it.
		 */
		public void initEraser (){
			this.erase = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas( erase );
		}
	};
	
	private MultiTouchController<EImage> multiTouchController = new MultiTouchController<EImage>(this);

	private static String TAG = "ImageEditor";
	
	private float minScale = 0.1f;
	/**
	 * currentLayer is an index into images, where -1 or an index past the end means no selection.
	 * maxLayer counts the ids handed out so far.
	 */
	private int currentLayer = 0, maxLayer = 0;
	
	// eraser variables
	private float startX = 0.0f, startY = 0.0f;
	private Path path;
    /**
     * Becomes false after a finger lift, so the next stroke draws nothing until the finger is more
     * than mRevealSize away from where it went down.
     */
    private boolean mScratchStart = true;
    private int mRevealSize = 10;
    private PointF eraserPos = new PointF(), localPos = new PointF();
    
    public enum Mode
    {
    	FINAL,
        EDIT,
        ERASE
    }
    /**
     * oldMode holds the mode saved by finalize, which definalize restores.
     */
    private Mode mode = Mode.EDIT, oldMode = Mode.EDIT;
	
	// TEMP bitmap
	private Bitmap tmpBitmap; 
	private Canvas tmpCanvas;

	/**
	 * Drawing order: index 0 is painted first (the bottom layer), and the last index is the top
	 * layer.
	 */
	private ArrayList<EImage> images = new ArrayList<EImage>();
	private boolean isInited = false;
	private Paint paint = new Paint(), paintBorder = new Paint();

	Matrix matrix = new Matrix ();
	
	public ImageEditor(Context context) {
		super(context);
		init(null, 0);
	}

	public ImageEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public ImageEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		
		// Load attributes
		getContext().obtainStyledAttributes(attrs, R.styleable.ImageEditor,
				defStyle, 0).recycle();
		
		paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paintBorder.setAntiAlias(true);
		paintBorder.setColor(Color.BLACK);
		paintBorder.setStrokeWidth(1);
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		
		  // fill paint properties
        mOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mOverlayPaint.setStyle(Paint.Style.STROKE);
        mOverlayPaint.setStrokeCap(Paint.Cap.ROUND);
        mOverlayPaint.setStrokeJoin(Paint.Join.ROUND);
        mOverlayPaint.setAntiAlias(true);
        mOverlayPaint.setStrokeWidth(mRevealSize);
		
	}
	
	private void initGraph(){
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (isInEditMode()) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		
		// Runs once, on the first frame after layout, so the sizes come from the view's real size.
		// Example: a 1080 px wide view gives a 108 px eraser stroke, measured in the layer's
		// bitmap pixels.
		if(!isInited){
			initGraph();
			tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			tmpCanvas = new Canvas( tmpBitmap );
			mRevealSize = getWidth()/10;
		    mOverlayPaint.setStrokeWidth(mRevealSize);
			isInited = true;
		}
		
		for (int i = 0; i < images.size(); ++i) {
			// Net effect: scale the bitmap, rotate it about its scaled centre, then shift it so
			// that centre lands on position. Example: a 200x100 bitmap at scale 0.5 becomes
			// 100x50, rotates about (50,25), then moves by (490,935) so its centre sits at
			// (540,960).
			matrix.reset();
			matrix.postTranslate(-images.get(i).size.x * images.get(i).scale.x / 2, -images.get(i).size.y * images.get(i).scale.y / 2);
			matrix.setScale(images.get(i).scale.x, images.get(i).scale.y);
			matrix.postRotate(images.get(i).rotation, images.get(i).size.x * images.get(i).scale.x / 2, images.get(i).size.y * images.get(i).scale.y / 2);
			matrix.postTranslate(images.get(i).position.x - images.get(i).size.x * images.get(i).scale.x / 2, 
					images.get(i).position.y - images.get(i).size.y * images.get(i).scale.y / 2);
			
			// The erase bitmap is rebuilt from scratch on every frame: clear it, copy the source,
			// then carve every stored stroke. Because of this, removing a path in undoErase brings
			// the pixels back. A layer with no strokes skips the copy and draws its source
			// directly.
			if ( images.get(i).path.size() != 0 && images.get(i).canvas != null ){
				images.get(i).canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				images.get(i).canvas.drawBitmap(images.get(i).image, 0, 0, paint);
				for ( Path pa : images.get(i).path ){
					images.get(i).canvas.drawPath(pa, mOverlayPaint);
				}
				canvas.drawBitmap(images.get(i).erase, matrix, paint);
			}else{
				canvas.drawBitmap(images.get(i).image, matrix, paint);
			}
		}
    	
    	// The selection frame is hidden in FINAL mode.
    	if ( mode == Mode.EDIT || mode == Mode.ERASE )
    	if ( currentLayer >= 0 && currentLayer < images.size() ){
    		// This is half the scaled diagonal, and the corners are drawn at rotation plus 180 +
    		// corner, -corner, corner and 180 - corner degrees around position, where corner is the
    		// diagonal's angle to the width. Example: a scaled 300x400 image gives 250 px and about
    		// 53 degrees, and at rotation 0 the first corner lies up-left because screen y grows
    		// downward.
    		double diagonal = Math.sqrt( images.get(currentLayer).size.x * images.get(currentLayer).scale.x * images.get(currentLayer).size.x * images.get(currentLayer).scale.x + 
										  images.get(currentLayer).size.y * images.get(currentLayer).scale.y * images.get(currentLayer).size.y * images.get(currentLayer).scale.y ) / 2;
    		double corner = Math.atan2( images.get(currentLayer).size.y * images.get(currentLayer).scale.y, images.get(currentLayer).size.x * images.get(currentLayer).scale.x ) * 180 / Math.PI;
    		
    		// Each line joins two neighbouring corners, so together the four lines outline the
    		// rotated rectangle.
    		canvas.drawLine( (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation + 180 + corner) / 180 * Math.PI) * diagonal), 
		    		 		 (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation + 180 + corner) / 180 * Math.PI) * diagonal), 
		    	             (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation - corner) / 180 * Math.PI) * diagonal), 
		    	             (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation - corner) / 180 * Math.PI) * diagonal), 
		    	             paintBorder );
		    
		    canvas.drawLine( (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation - corner) / 180 * Math.PI) * diagonal), 
		          	         (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation - corner) / 180 * Math.PI) * diagonal), 
		          	     	 (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation + corner) / 180 * Math.PI) * diagonal), 
		          	     	 (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation + corner) / 180 * Math.PI) * diagonal), 
		          	     	 paintBorder );
		    
		    canvas.drawLine( (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation + corner) / 180 * Math.PI) * diagonal), 
		         	         (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation + corner) / 180 * Math.PI) * diagonal), 
		         	     	 (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation - 180 - corner) / 180 * Math.PI) * diagonal), 
		         	     	 (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation - 180 - corner) / 180 * Math.PI) * diagonal), 
		         	     	 paintBorder );
		    
		    canvas.drawLine( (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation + 180 + corner) / 180 * Math.PI) * diagonal), 
		       		         (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation + 180 + corner) / 180 * Math.PI) * diagonal), 
		             	     (float)(images.get(currentLayer).position.x + Math.cos((images.get(currentLayer).rotation + 180 - corner) / 180 * Math.PI) * diagonal), 
		             		 (float)(images.get(currentLayer).position.y + Math.sin((images.get(currentLayer).rotation + 180 - corner) / 180 * Math.PI) * diagonal), 
		             	     paintBorder );
		   
    	}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        
		// In FINAL mode the switch falls through and every event is consumed with no effect.
		switch ( mode ){
			case EDIT:
				return multiTouchController.onTouchEvent(ev);
			case ERASE:
				// nothing to erase without a selected layer
				if ( currentLayer < 0 || currentLayer >= images.size() )
					return true;
				// get touch event position
				eraserPos.x = ev.getX();
				eraserPos.y = ev.getY();
		    
				// calculate the position relative original rotation of selected image
				double oangle = Math.atan2(ev.getY() - images.get(currentLayer).position.y, ev.getX() - images.get(currentLayer).position.x);
				double nangle = images.get(currentLayer).rotation * Math.PI / 180;
				double diff = oangle - nangle;
				double radius = Math.hypot(ev.getX() - images.get(currentLayer).position.x, ev.getY() - images.get(currentLayer).position.y);

				localPos.x = (float) ( Math.cos( diff ) * radius + images.get(currentLayer).image.getWidth() * images.get(currentLayer).scale.x / 2 ) / images.get(currentLayer).scale.x;
				localPos.y = (float) ( Math.sin( diff ) * radius + images.get(currentLayer).image.getHeight() * images.get(currentLayer).scale.y / 2 ) / images.get(currentLayer).scale.y;
				
			    switch (ev.getAction()) {
			    	// Each touch-down starts a separate path, so one undoErase removes a whole
			    	// stroke.
			    	case MotionEvent.ACTION_DOWN:
			    		eraserPos.x = 0;
			    		eraserPos.y = 0;
			    		path = new Path();
			    		path.moveTo( localPos.x, localPos.y );
			    		startX = localPos.x;
			    		startY = localPos.y;
			    		images.get(currentLayer).path.add(path);
			    		return true;
			    	case MotionEvent.ACTION_MOVE:
			    		if (mScratchStart) {
			    			path.lineTo( localPos.x, localPos.y );
			    		} else if (isScratch(startX, localPos.x, startY, localPos.y)) {
			    			mScratchStart = true;
			    			path.lineTo( localPos.x, localPos.y );
			    		}
		    			// Only moves request a redraw, so a tap with no movement changes nothing
		    			// on screen.
		    			invalidate();
			    		return true;
			    	case MotionEvent.ACTION_UP:
			    		eraserPos.x = 0;
			    		eraserPos.y = 0;
			    		mScratchStart = false;
			    		return true;
			    	}
		}
		return true;
		
	}

	
	/**
	 * Uses strict straight-line distance. With a 108 px reveal size, a move 108 px away does not
	 * start the stroke but a move 109 px away does.
	 */
	private boolean isScratch(float oldX, float x, float oldY, float y) {
        float distance = (float) Math.sqrt(Math.pow(oldX - x, 2)
                + Math.pow(oldY - y, 2));
        return (distance > mRevealSize);
    }

	@Override
	public EImage getDraggableObjectAtPoint(PointInfo pt) {
		
		return (currentLayer >= 0 && currentLayer < images.size() ? images.get(currentLayer) : null);
	}

	@Override
	public void selectObject(EImage img, PointInfo touchPoint) {
		for ( int i = 0; i < images.size(); ++i ){
			if ( images.get(i).equals(img) ) {
				currentLayer = i;
				invalidate();
				break;
			}
		}
	}
	
	@Override
	public void getPositionAndScale(EImage img,
			PositionAndScale objPosAndScaleOut) {
		// Scale is passed as one uniform value taken from scale.x, and rotation is converted from
		// degrees to radians.
		objPosAndScaleOut.set(img.position.x, img.position.y, true, img.scale.x, false, 0, 0, true,(float)(img.rotation / 180.0f * Math.PI));

	}

	@Override
	public boolean setPositionAndScale(EImage img,
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		
		// Background layers added with activeImage false are never moved, scaled or rotated by
		// gestures. The single scale value is written to both axes, and the angle is converted
		// back to degrees.
		if ( img.active ){
			img.scale.x = newImgPosAndScale.getScale();
			img.scale.y = newImgPosAndScale.getScale();
			img.position.x = newImgPosAndScale.getXOff();
			img.position.y = newImgPosAndScale.getYOff();
			img.rotation = (float)(newImgPosAndScale.getAngle() * 180.0f / Math.PI);
			Log.d(TAG, "scale: " + img.scale);
		    Log.d(TAG, "position: " + img.position);
		    Log.d(TAG, "rotation: " + img.rotation);
		    
			invalidate();
		}
		return true;
	}

	public int addImageBitmap ( Bitmap res ){
		return addImageBitmap ( res, true );
	}
	/**
	 * Always switches to EDIT mode. The layer is centred, and its scale fits it inside a third of
	 * the view width on both axes. Example: a 1080 px wide view and a 720x480 bitmap give 360/720
	 * = 0.5 and 360/480 = 0.75, so the scale is 0.5. Before layout the width is 0, so the scale
	 * clamps to minScale and the position is (0,0).
	 */
	public int addImageBitmap ( Bitmap res, boolean activeImage ){
		mode = Mode.EDIT;
		EImage newImage = new EImage();
		newImage.image = res;
	    newImage.size = new PointF( newImage.image.getWidth(), newImage.image.getHeight() );
	    newImage.position = new PointF( getWidth() / 2, getHeight() / 2 );
	    newImage.id = getLayerId();
	 
	    float sX = getWidth() / 3 / newImage.size.x;
	    float sY = getWidth() / 3 / newImage.size.y;
	    newImage.scale = new PointF ( Math.min(sX, sY), Math.min(sX, sY) );
	    
	    if ( newImage.scale.x < minScale || newImage.scale.y < minScale ){
		    newImage.scale.x = minScale;
		    newImage.scale.y = minScale;
	    }
	    
	    // An active layer goes on top and becomes selected. An inactive one goes to the bottom and
	    // is scaled to cover the whole view, for example 1000x1000 in a 1080x1920 view gives
	    // max(1.08, 1.92) = 1.92. The selection still moves to the top layer.
	    if (activeImage) {
	    	images.add(newImage);	    	
	    	currentLayer = images.size() - 1;
	    	if ( currentLayer < 0 ) 
	    		currentLayer = 0;
	    } else {
	    	images.add(0, newImage);
	    	
	    	currentLayer = images.size() - 1;
	    	if ( currentLayer < 0 )
	    		currentLayer = 0;
	    	
	    	float sXX = getWidth() / newImage.size.x;
		    float sYY = getHeight() / newImage.size.y;
		    newImage.scale = new PointF ( Math.max(sXX, sYY), Math.max(sXX, sYY) );
		    newImage.active = false;
	    }
	    newImage.initEraser();
	    invalidate();
	    return newImage.id;
	}
	
	public int addImageResource ( int res ){
		return addImageResource ( res, true );
	}
	/**
	 * Returns -1 when the mode is not EDIT or when anything fails. An undecodable resource gives a
	 * null bitmap, which throws at getWidth and is caught here. toFront is passed on as the active
	 * flag.
	 */
	public int addImageResource ( int res, boolean toFront ){
		if ( mode == Mode.EDIT ) {
			try {
				Bitmap bmp = BitmapFactory.decodeResource( getContext().getResources(), res );		
				return addImageBitmap( bmp, toFront );
			}catch(Exception e){
				
			}
		}
		
		return -1;
	}
	
	/**
	 * Ids start at 0 and only increase. They are never reused after removeCurrent or reset,
	 * because maxLayer is not cleared.
	 */
	private int getLayerId (){
		++maxLayer;
		return maxLayer - 1;
	}
	
	/**
	 * After a removal the top layer becomes selected. If the list is now empty this gives -1,
	 * which turns off the frame and erasing.
	 */
	public void removeCurrent() {
		if ( currentLayer >= 0 && currentLayer < images.size() ) {
			images.remove(currentLayer);
			currentLayer = images.size() - 1;
			invalidate();
		}
	}
	/**
	 * The matrix maps x to width - x, so on a 200 px wide bitmap x = 30 becomes 170. The stored
	 * strokes get the same mapping, so erased areas follow the mirrored pixels.
	 */
	public void flipCurrent(){
		if ( currentLayer >= 0 && currentLayer < images.size() ){
			
			Bitmap alteredBitmap = Bitmap.createBitmap(images.get(currentLayer).image.getWidth(), images.get(currentLayer).image.getHeight(), images.get(currentLayer).image.getConfig());
			// Canvas
			Canvas cvs = new Canvas(alteredBitmap);

			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			matrix.postTranslate(images.get(currentLayer).image.getWidth(), 0);

			cvs.drawBitmap(images.get(currentLayer).image, matrix, paint);
			images.get(currentLayer).image = alteredBitmap;
			for (Path pa : images.get(currentLayer).path){
				pa.transform(matrix);
			}	
			
			invalidate();
		}
	}
	
	/**
	 * Moves a layer to the end of the list, so it is drawn last, and selects it. Throws if the
	 * index is out of range.
	 */
	private void bringLayerToFront( int layer ){
		EImage img = images.get(layer);
		images.remove(layer);
		images.add(img);
		currentLayer = images.size() - 1;
		invalidate();
	}
	
	/**
	 * Moves a layer one step toward the top and keeps it selected. Does nothing for the top layer
	 * or an unknown id.
	 */
	public void bringLayerUp ( int layerId ){
		for (int i = 0; i < images.size(); ++i){
			if ( images.get(i).id == layerId ){
				if ( i < images.size() - 1 ){
					Collections.swap(images, i, i + 1);
					currentLayer = i + 1;
					invalidate();
				}
				break;
			}
		}
	}
	
	/**
	 * Moves a layer one step toward the bottom and keeps it selected. Does nothing for the bottom
	 * layer or an unknown id.
	 */
	public void bringLayerDown ( int layerId ){
		for (int i = 0; i < images.size(); ++i){
			if ( images.get(i).id == layerId ){
				if ( i > 0 ){
					Collections.swap(images, i, i - 1);
					currentLayer = i - 1;
					invalidate();
				}
				break;
			}
		}
	}
	
	/**
	 * Selects by id, not by index. An unknown id leaves the selection unchanged.
	 */
	public void chooseLayer ( int layerId ){
		for (int i = 0; i < images.size(); ++i){
			if ( images.get(i).id == layerId ){
				currentLayer = i;
				invalidate();
				break;
			}
		}
	}
	/**
	 * Drops the most recent stroke of the selected layer. When none are left, onDraw goes back to
	 * drawing the source bitmap.
	 */
	public void undoErase ( ){	
		if ( currentLayer >= 0 && currentLayer < images.size() )
			if ( images.get(currentLayer).path.size() > 0 ){
				images.get(currentLayer).path.remove(images.get(currentLayer).path.size() - 1);
				invalidate();
			}
	}
	
	/**
	 * Layer ids keep counting from where they were, because maxLayer is not cleared.
	 */
	public void reset (){		
		currentLayer = 0;
		images.clear();
		mode = Mode.EDIT;
		oldMode = mode;
		invalidate();
	}
	
	
	@Override
	public void finalize (){
			oldMode = mode;
			mode = Mode.FINAL;
			invalidate();
	}
	public void definalize (){
			mode = oldMode;
			invalidate();
	}
	
	/**
	 * For EDIT and ERASE, the mode saved by finalize is restored first and then replaced by the
	 * requested one, which also leaves FINAL.
	 */
	public void setMode( Mode mode ){
		switch( mode ){
			case EDIT:
				definalize();
				this.mode = Mode.EDIT;
				break;
			case ERASE:
				definalize();
				this.mode = Mode.ERASE;
				break;
			case FINAL:
				finalize();
				break;
			default:
				break;
		}
		invalidate();
	}
	
	public Mode getMode(){
		return mode;
	}
	
	public boolean isFinalized(){
		return (mode == Mode.FINAL);
	}
	
	/**
	 * Drawn only onto a layer's erase bitmap. Its stroke width is set in init and then replaced on
	 * the first frame.
	 */
	private Paint mOverlayPaint = new Paint();
}
