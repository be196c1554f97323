package com.prironix.lib.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Holds one bitmap's position, size and rotation inside a parent of P_W by P_H, and updates them
 * from touch events.
 */
public class MovingUnit {
    public float X = -1, Y = -1; // 표시중인 XY 좌표
    public float Width, Height; // 가로 세로
    private float offsetX, offsetY; // 터치된 XY좌표에서 객체의 좌측상단 XY좌표
    private int P_W = 100, P_H = 100; // 부모의 가로 세로
    private int posX1 = 0, posX2 = 0, posY1 = 0, posY2 = 0; // 이전 XY좌표와 현재 XY좌표
    private Bitmap Image; // 원본이미지
    private float oldDist = 1F, newDist = 1F; // 객체 확대축소의 이전길이와 현재길이
    private float m_fRotPrev = 0; // 객체 회전의 이전각도
    public float m_fRot = 0; // 객체 회전의 현재각도
    private float oldRot = 0 , newRot = 0; // 객체의 회전값
    static final int NONE = 0; // 멀티터치가 활성화되어 있지 않은 상태
    static final int DRAG = 1; // 멤버 일시객체를 드래그 하고 있는 상태
    static final int ZOOM = 2; // 멀티터치가 설정된 상태
    int mode = NONE; // 멤버 일시객체의 상태

    public MovingUnit(Bitmap bm, int pw, int ph){
        Image = bm;
        // setSize takes height first, so passing height and then width is the right order here.
        this.setSize(bm.getHeight(), bm.getWidth()); // 객체 셋업
        // 객체좌표를 부모 중앙으로 셋업
        P_W = pw; P_H = ph;
        // Centres the bitmap in the parent: with a parent 400 wide and a bitmap 100 wide, X = 200
        // - 50 = 150.
        this.setXY(P_W/2-bm.getWidth()/2, P_H/2-bm.getHeight()/2);
    }

    /////////////////////////////////////////////////////////////////////////
    // 객체 이동, 레이아웃영역 벗어나지 않게, 객체 크기조정, 객체 회전하기
    public void TouchProcess(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // 하나의 터치가 시작될 때 -> 객체 영역 안이면 드래그 시작
            case MotionEvent.ACTION_DOWN:
                if (this.InObject(event.getX(), event.getY()) == true) {
                    posX1 = (int)event.getX(); // 좌표
                    posY1 = (int)event.getY();
                    // The offset keeps the grab point under the finger, so the object does not
                    // jump to the touch position.
                    offsetX = posX1 - X;
                    offsetY = posY1 - Y;
                    mode = DRAG; // 드래그 모드 설정
                }
                break;

            // 두번째 손가락 이후로 멀티터치가 발생했을 때
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM; // 화면 확대 모드
                newDist = spacing(event); // 거리 유지
                oldDist = spacing(event); // 거리 유지
                oldRot = rotation(event); // 각도 유지
                break;

            // 하나의 터치가 끝났을 때 -> 활성화된 이동종료
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, and the remaining finger moves nothing until a
            // new ACTION_DOWN. Saving m_fRot makes the next twist start from the current angle.
            case MotionEvent.ACTION_POINTER_UP: // 멀티터치가 끝났을 때
                mode = NONE;
                m_fRotPrev = m_fRot;
                break;

            // 터치하고 있는 손가락에 움직임이 있을 때
            case MotionEvent.ACTION_MOVE:

                // 드래그 방법에 의해 멤버 일시객체 이동
                // - 이전좌표와 현재좌표의 차가 20좌표를 넘으면 이전좌표를 갱신
                // - 객체의 좌측상단 좌표는 현재 터치좌표에서 터치 오프셋을 뺀 값으로 셋
                if (mode == DRAG) {
                    posX2 = (int)event.getX(); // 좌표
                    posY2 = (int)event.getY();

                    if (Math.abs(posX2 - posX1) > 20 || Math.abs(posY2 - posY1) > 20) {
                        posX1 = posX2;
                        posY1 = posY2;
                    }

                    // 객체 이동
                    X = posX2 - offsetX;
                    Y = posY2 - offsetY;

                    // 이동시 영역을 벗어나지 않게
                    int viewspace = 50;
                    // The object may stick out at most 50 px past each parent edge. With P_W 400
                    // and Width 100, X stays within -50..350.
                    if (X < -viewspace) X = -viewspace;
                    if (Y < -viewspace) Y = -viewspace;
                    if ((X + Width) > (P_W + viewspace)) X = P_W - Width + viewspace;
                    if ((Y + Height) > (P_H + viewspace)) Y = P_H - Height + viewspace;
                }
                // 멤버 일시객체 크기 조절 및 회전
                else if (mode == ZOOM && event.getPointerCount() == 2) {
                    // 확대 이전의 X,Y값/W,H값 셋
                    float Save_X = X; float Save_Y = Y; // 현재 객체의 XY좌표
                    float Save_Width = Width; float Save_Height = Height; // 현재 객체의 크기

                    // 두 손가락 거리를 측정
                    // - 두 손가락 거리와 oldDist의 차가 20보다 커야만 확대/축소로 인식
                    // - oldDist에 새 손가락간 거리 보관
                    // - 변화율을 구해 X,Y좌표를 계산
                    newDist = spacing(event);
                    // oldDist only advances once the spacing changes by more than 20 px, so
                    // smaller moves add up until they cross it.
                    if (newDist - oldDist > 20) {
                        // Gradient is the spacing change over the object's diagonal. For 300x400
                        // (diagonal 500) and a 50 px change it is 0.1, giving 330x440 with X,Y
                        // moved by -15,-20 so the centre stays put.
                        float Gradient = (float)Math.sqrt((newDist - oldDist) * (newDist - oldDist) /
                                (Save_Height * Save_Height + Save_Width * Save_Width));
                        Y = (Y - (Height * Gradient)/2);
                        X = (X - (Width * Gradient)/2);
                        Height = Height * (1 + Gradient);
                        Width = Width * (1 + Gradient);
                        // 현재 거리를 이전 거리로 보관
                        oldDist = newDist;
                        // 멤버 일시객체가 너무 커지지 않게 -> 600 은 적당한 값
                        if (Width > 600) {
                            // Growth past 600 wide is undone by restoring the saved frame, while
                            // oldDist keeps the new spacing.
                            X = Save_X; Y = Save_Y;
                            Width = Save_Width; Height = Save_Height;
                        }
                    }
                    else if (oldDist - newDist > 20) {
                        // Same magnitude with a negative sign, so the object shrinks about its
                        // centre.
                        float Gradient = 0-(float)Math.sqrt((newDist - oldDist) * (newDist - oldDist) /
                                (Save_Height * Save_Height + Save_Width * Save_Width));
                        Y = (Y - (Height * Gradient)/2);
                        X = (X - (Width * Gradient)/2);
                        Height = Height * (1 + Gradient);
                        Width = Width * (1 + Gradient);
                        // 현재 거리를 이전 거리로 보관
                        oldDist = newDist;
                        // 멤버 일시객체가 너무 작아지지 않게 -> 200 은 적당한 값
                        if (Width < 200) {
                            X = Save_X; Y = Save_Y;
                            Width = Save_Width; Height = Save_Height;
                        }
                    }

                    newRot = rotation(event); // 각도 계산
                    // The angle is the one kept at the last lift plus how far the finger line has
                    // turned since the second finger went down.
                    m_fRot = m_fRotPrev + (newRot - oldRot); // 각도 누적 합산
                }
                break;

        }
    }
    // 두 손가락 간의 거리 계산
    private float spacing(MotionEvent event) {
        // Pointer indices 0 and 1 must exist; both callers run only with at least two pointers
        // down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    // 두 손가락 간 각도 계산
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives -180..180 degrees for the line from pointer 1 to pointer 0.
        double radians = Math.atan2(delta_y, delta_x);
        return (float)Math.toDegrees(radians);
    }

    // 객체 선택여부 판정
    public boolean InObject(float x, float y) {
        // Touches up to 30 px outside the object's bounds still select it; the boundary values
        // themselves do not.
        if (x < (X + Width + 30) && x > (X - 30)) {
            if (y < (Y + Height + 30) && y > (Y - 30)) {
                return true;
            }
        }
        return false;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    // 속성 변경
    public void setSize(float _h, float _w) {
        Height = _h; Width = _w;
    }
    public void setXY(float _x, float _y) {
        X = _x; Y = _y;
    }

    public Bitmap getImage() {
        // 원본사진의 w/h 크기값 셋업
        int ImageW = Image.getWidth();
        int ImageH = Image.getHeight();
        // 크기 변경후 크기(w/h)값에 대한 원본 크기값과의 변화율 계산
        float ScaleX = Width / ImageW;
        float ScaleY = Height / ImageH;
        // 사진에 변경부여
        Matrix matrix = new Matrix();
        matrix.postScale(ScaleX, ScaleY);
        matrix.postRotate(m_fRot, ImageW/2, ImageH/2); // 조합된 각도 적용
        // A new transformed bitmap is built on every call, so every draw allocates one.
        return Bitmap.createBitmap(Image, 0, 0, ImageW, ImageH, matrix, true);
    }

    public Rect getRect() {
        Rect rt = new Rect();
        // Float coordinates are truncated to int.
        rt.set((int)X, (int)Y,(int)(X+Width),(int)(Y+Height));
        return rt;
    }
}
