package com.prironix.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class MoveObject extends View {
    public int X, Y, Width, Height;
    public MovingUnit MU;

    public MoveObject(Context context) {
        super(context);
    }

    // 멤버 일시객체 생성
    public void setSelectedImage(String path, int pw, int ph) {
        Bitmap image = BitmapFactory.decodeFile(path);
        // a missing or undecodable file leaves MU as it was
        if (image == null) return;
        MU = new MovingUnit(image, pw, ph );
        this.invalidate();
    }
    public void setSelectedImage(int resid, int pw, int ph) {
        Bitmap image = BitmapFactory.decodeResource(this.getResources(), resid);
        MU = new MovingUnit(image, pw, ph);
        this.invalidate();
    }
    public void setSelectedImage(Bitmap _image, int pw, int ph) {
        MU = new MovingUnit(_image, pw, ph);
        this.invalidate();
    }

    // 터치이벤트 발생처리
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MU is used without a null check, so one of the setSelectedImage overloads must have set
        // it before the first touch or draw.
        MU.TouchProcess(event);
        this.invalidate();
        // Returning true claims the whole gesture, so the MOVE and UP events after ACTION_DOWN
        // keep coming to this view.
        return true;
    }

    // 그리기
    @Override
    public void draw(Canvas canvas) {
        // The bitmap is painted before super.draw, so anything View.draw paints, such as a
        // background, lands on top of it. A turned image is larger than the object's frame: it
        // keeps its own size, centred on the frame.
        Bitmap image = MU.getImage();
        Rect rt = MU.getRect();
        rt.inset((rt.width() - image.getWidth()) / 2, (rt.height() - image.getHeight()) / 2);
        canvas.drawBitmap(image, null, rt, null);
        super.draw(canvas);
    }
}
