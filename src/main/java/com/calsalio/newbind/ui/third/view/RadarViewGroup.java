/*
 * Lays out a radar scan screen: the child with id id_scan_circle, a RadarView, is pinned top-left,
 * and TargetView children are placed at fixed slots around its centre. initParam comes first; it
 * adds sixteen TargetViews with indexes 0–15 and fills randomList with those indexes. setDatas, or
 * notifyData, which builds an Info from a DeviceProductBean, takes a random unused index, stores
 * the Info under it in mDatas and requests layout. Each layout positions every TargetView, shows
 * only those with data and wires their clicks to iRadarClickListener. Each measure pass starts the
 * scan when data exists.
 */
package com.calsalio.newbind.ui.third.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RadarViewGroup extends ViewGroup implements RadarView.IScanningListener {
    /**
     * Number of slots. caclPoints has cases for indexes 0 to 15, and setDatas refuses entries
     * beyond this count.
     */
    public static final int MAX_COUNT = 16;
    private int dataLength;
    /**
     * Not assigned in the shown code, so it stays 0 and initParam records the index-0 view as
     * minShowChild.
     */
    private int minItemPosition;
    private int mWidth;
    private int mHeight;
    //角度缓存器，用于充当记录器，主要记录里面有多少扇形覆盖的角度，看是不是跟目标有交集
    private SparseArray<Float> scanAngleList = new SparseArray<>();
    //存放目标数据
    private Map<Integer, Info> mDatas = new HashMap<>();
    //存放目标的坐标点
    private Map<Integer, PointF> points = new HashMap<>();
    //准备随机用的索引列表
    private List<Integer> randomList = new LinkedList<>();
    //扫描圆心
    private int radarViewX;
    /**
     * Taken from the scan circle in onLayout: half its measured width and half the height reported
     * by getmHeight.
     */
    private int radarViewY;
    //扫描圆半径
    private int radarViewRadius;
    /**
     * Receives target clicks; when it is null a click only updates currentShowChild.
     */
    private IRadarClickListener iRadarClickListener;

    public void setiRadarClickListener(IRadarClickListener iRadarClickListener) {
        this.iRadarClickListener = iRadarClickListener;
    }

    public RadarViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadarViewGroup(Context context) {
        this(context, null);
    }

    public RadarViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 当前选中的子view
     */
    private View currentShowChild;

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.0 gives (int)(100.5) = 100, and at 1.5 it
     * gives (int)(75.5) = 75.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs go through measureSize, then mWidth and mHeight take the smaller value; for
        // example 1080 x 1500 exact gives 1080 for both.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();
        mWidth = mHeight = Math.min(mWidth, mHeight);
        // Children are measured with the group's original specs, not the squared size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every measure pass registers this group as scan listener and, when data exists, sets
            // the scan's item count to mDatas.size() and starts it. Such passes follow the
            // requestLayout calls in setDatas and onScanning.
            if (child.getId() == R.id.id_scan_circle) {
                RadarView scanCircle = (RadarView) child;
                scanCircle.setScanningListener(this);
                if (mDatas != null && mDatas.size() > 0) {
                    scanCircle.setMaxScanItemCount(mDatas.size());
                    scanCircle.startScan();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();

        // Searches this group and its descendants and returns the first view with the id.
        View child = findViewById(R.id.id_scan_circle);
        if (child != null) {
            if (child instanceof RadarView) {
                RadarView scanCircle = (RadarView) child;
                int circleWidth = scanCircle.getMeasuredWidth();
                int circleHeight = scanCircle.getMeasuredHeight();
                // The RadarView's own getmHeight value replaces the measured height, so it sets
                // the radius, the centre y and the laid-out height.
                circleHeight = scanCircle.getmHeight();
                radarViewRadius = circleHeight / 2;
                radarViewX = circleWidth / 2;
                radarViewY = circleHeight / 2;
                // Pinning the circle at (0, 0) makes its centre the reference point for every
                // slot.
                scanCircle.layout(0, 0, circleWidth, circleHeight);
            } else {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }

        // Runs after the circle's geometry is known, because caclPoints reads radarViewX and
        // radarViewY.
        cacl(childCount);

    }

    /**
     * Visits children in order and skips the scan circle; only TargetViews are placed.
     */
    private void cacl(int childCount) {
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.id_scan_circle) {
                continue;
            }

            if (child instanceof TargetView) {
                final TargetView tv = (TargetView) child;

                int measuredWidth = tv.getMeasuredWidth();
                int measuredHeight = tv.getMeasuredHeight();

                // Slots are computed only while mDatas is empty. After data arrives, each view is
                // laid out at the disX and disY stored during earlier layouts.
                if (mDatas.isEmpty())
                    caclPoints(measuredWidth, measuredHeight, tv.getIndex(), tv);

                int right = (int) tv.getDisX() + tv.getMeasuredWidth();
                int bottom = (int) tv.getDisY() + tv.getMeasuredHeight();
                tv.layout((int) tv.getDisX(), (int) tv.getDisY(), right, bottom);
                // A view shows only if setDatas placed an Info at its index; the remaining
                // placeholders are hidden.
                final Info info = mDatas.get(tv.getIndex());
                if (info != null) {
                    tv.setVisibility(VISIBLE);
                    // The title is the name followed by the lower-cased MAC part, or the name
                    // alone when there is none; a name "Lamp" with "AB12" gives "Lampab12".
                    String title = info.getName() + (info.getDeviceMac() == null ? "" : info.getDeviceMac().toLowerCase());
                    tv.setText(title);
                } else {
                    tv.setVisibility(GONE);
                }

                // finalPosition is the child index. The listener reports it minus one, which
                // equals the TargetView index when the scan circle is the first child. The Info
                // captured here is the one looked up in this layout.
                final int finalPosition = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentShowChild = tv;

                        if (iRadarClickListener != null) {
                            iRadarClickListener.onRadarItemClick(finalPosition - 1, info);
                        }

                    }
                });
            }


        }


    }

    /**
     * Computes a slot's top-left from the radar centre and the view's measured size, then stores
     * it on the view and in points. Later slots read earlier entries in points: 5 and 6 read slot
     * 4, and 6 also reads slot 5. Slots 7–9 mirror 4–6 top to bottom, 10–12 mirror 4–6 left to
     * right, and 13–15 mirror 10–12 top to bottom.
     */
    private void caclPoints(int measuredWidth, int measuredHeight, int position, TargetView tv) {
        float x = 0;
        float y = 0;

        //起始点
        if (position == 0) {
            // Slot 0 is the top-centre slot, 50 dp below the top edge.
            x = radarViewX - measuredWidth / 2;
            y = dp2px(getContext(), 50);
        }

        //第一层前两个
        else if (position == 1) {
            // x stays 0, so this slot sits on the left edge, centred vertically.
            y = radarViewY - measuredHeight / 2;
        } else if (position == 2) {
            // Bottom-centre slot.
            x = radarViewX - measuredWidth / 2;
            y = 2 * radarViewY - measuredHeight;
        }

        //第二层后两个
        else if (position == 3) {
            // Right edge, centred vertically.
            x = 2 * radarViewX - measuredWidth;
            y = radarViewY - measuredHeight / 2;
        } else if (position == 4) {
            // One and a half widths left of centre. y is where a circle of radius radarViewY
            // reaches that offset; with radarViewY 500 and width 200 the offset is 300,
            // sqrt(250000 - 90000) = 400, so y = 100.
            x = radarViewX - measuredWidth / 2 - measuredWidth;
            y = (int) (radarViewY - Math.sqrt(radarViewY * radarViewY - (measuredWidth + measuredWidth / 2) * (measuredWidth + measuredWidth / 2)));
        }

        //第三层
        else if (position == 5) {
            // Two and a half widths left of centre, clamped at 0, and one view height below slot
            // 4.
            x = radarViewX - measuredWidth / 2 - measuredWidth * 2;
            if (x < 0)
                x = 0;
            y = points.get(position - 1).y + measuredHeight;
        } else if (position == 6) {
            // Starts centred in the upper-left quadrant. If it would overlap, it is moved to begin
            // right after slot 5 horizontally and right after slot 4 vertically.
            x = radarViewX / 2 - measuredWidth / 2;
            y = radarViewY / 2 - measuredHeight / 2;

            if ((x - points.get(position - 1).x - measuredWidth) < 0) {
                x = x + Math.abs(x - points.get(position - 1).x - measuredWidth);
            }
            if ((y - points.get(position - 2).y - measuredHeight) < 0) {
                y = y + Math.abs(y - points.get(position - 2).y - measuredHeight);
            }

        } else if (position == 7) {
            // y' = 2*radarViewY - y - height keeps the same gap from the bottom that the source
            // slot has from the top.
            PointF pointF = points.get(4);
            x = pointF.x;
            y = 2 * radarViewY - pointF.y - measuredHeight;
        } else if (position == 8) {
            PointF pointF = points.get(5);
            x = pointF.x;
            y = 2 * radarViewY - pointF.y - measuredHeight;
        } else if (position == 9) {
            PointF pointF = points.get(6);
            x = pointF.x;
            y = 2 * radarViewY - pointF.y - measuredHeight;
        } else if (position == 10) {
            PointF pointF = points.get(4);
            x = 2 * radarViewX - pointF.x - measuredWidth;
            y = pointF.y;
        } else if (position == 11) {
            PointF pointF = points.get(5);
            x = 2 * radarViewX - pointF.x - measuredWidth;
            y = pointF.y;
        } else if (position == 12) {
            PointF pointF = points.get(6);
            x = 2 * radarViewX - pointF.x - measuredWidth;
            y = pointF.y;
        } else if (position == 13) {
            PointF pointF = points.get(10);
            x = pointF.x;
            y = 2 * radarViewY - pointF.y - measuredHeight;
        } else if (position == 14) {
            PointF pointF = points.get(11);
            x = pointF.x;
            y = 2 * radarViewY - pointF.y - measuredHeight;
        } else if (position == 15) {
            PointF pointF = points.get(12);
            x = pointF.x;
            y = 2 * radarViewY - pointF.y - measuredHeight;
        }

        tv.setDisX(x);
        tv.setDisY(y);
        points.put(position, new PointF(x, y));
    }

    /**
     * Same rule as the scan circle: EXACTLY uses the given size, AT_MOST caps it at 300, and other
     * modes fall back to 300.
     */
    private int measureSize(int measureSpec) {
        int result = 300;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
            return result;
        }
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
            return result;
        }
        return result;
    }

    /**
     * 初始化参数
     */
    public void initParam() {
        // setDatas returns false until this has filled randomList. Placeholder text is replaced in
        // cacl for views that get data; the other views are hidden.
        dataLength = MAX_COUNT;
        for (int i = 0; i < dataLength; i++) {
            final TargetView tv = new TargetView(getContext());
            tv.setText(i+"-测试测试测试");
            tv.setIndex(i);
            randomList.add(i);
            if (minItemPosition == i) {
                minShowChild = tv;
            }
            addView(tv);
        }
    }

    private View minShowChild;

    /**
     * Returns false for null info, when every index has been handed out, or once 16 entries are
     * stored. Otherwise the Info takes a random free slot, and the next layout shows it.
     */
    public boolean setDatas(Info info) {
        
        if(info == null || randomList.size() == 0)
            return false;
        
        if (mDatas.size() >= MAX_COUNT)
            return false;
        
        int random = getRandom(randomList.size());
        mDatas.put(random, info);
        requestLayout();
        return true;
    }

    //生成随机数
    private int getRandom(int size) {
        // Math.random is below 1, so the position is always inside the list. Removing it means
        // each index is handed out at most once; for example, size 10 with 0.57 picks position 5.
        double doubleRandom = Math.random();
        int realRandom = (int) (doubleRandom * size);
        int tmp = randomList.remove(realRandom);
        return tmp;
    }

    @Override
    public void onScanning(int position, float degree) {
        // A zero degree is recorded as 1f. Every report triggers a new layout, and with it a new
        // measure pass.
        if (degree == 0) {
            scanAngleList.put(position, 1f);
        } else {
            scanAngleList.put(position, degree);
        }
        requestLayout();
    }

    @Override
    public void onScanSuccess() {
        // The selection becomes the index-0 placeholder recorded by initParam.
        currentShowChild = minShowChild;
    }


    public boolean notifyData(DeviceProductBean deviceProductBean) {

        if(deviceProductBean == null)
            return false;
        
        Info info = new Info();
        info.setName(deviceProductBean.getProductName());
        String apSsid = deviceProductBean.getApSsid();
        // Keeps only the last four characters of the SSID as the MAC part, and only when the SSID
        // is longer than four; an SSID ending "A1B2" yields "A1B2", shown as "a1b2".
        if (apSsid.length() > 4) {
            info.setDeviceMac(apSsid.substring(apSsid.length() - 4, apSsid.length()));
        }
        info.setDevice(deviceProductBean);

        return setDatas(info);
    }
}
