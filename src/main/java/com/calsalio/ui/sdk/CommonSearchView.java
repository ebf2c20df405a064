/*
 * Search bar with two modes: a tappable placeholder (WITHNOEDITTEXT, 0) and a live text field
 * (WITHEDITTEXT, 1). The mode comes from the search_type XML attribute, falling back to 1 when the
 * attribute is absent. initView inflates and wires the views, and a TextWatcher shows the delete
 * button only while there is text and forwards each change to the callback. The view itself
 * handles all clicks. Tapping the placeholder switches to edit mode unless a custom listener
 * replaces that behaviour, and cancel clears the text or delegates, then always hides the
 * keyboard.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CommonSearchView extends FrameLayout implements View.OnClickListener {

    private View mRootView;
    /**
     * Placeholder content shown in mode 0. It has no editor and is used as a tap target.
     */
    private View mContentWithNoEditText;
    private View.OnClickListener mContentWithNoEditTextListener;
    private View mContentWithEditText;
    private EditText mEditText;
    private View.OnClickListener mCancelBtnListener;
    private View mDeleteBtn;
    private TextView mCancelBtn;

    private int mSearchType;
    private Context mContext;
    private InputMethodManager mInputMethodManager;

    /**
     * Mode values also read from the XML search_type attribute, so they must match the values
     * declared there.
     */
    public final int WITHNOEDITTEXT =0;
    public final int WITHEDITTEXT=1;

    private CommonSearchViewCallBack commonSearchViewCallBack;

    public CommonSearchView(Context context) {
        this(context,null);
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read only when inflated from XML. A view built in code has null attrs
            // and takes the else branch, ending up in edit mode.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
            mSearchType = typedArray.getInt(R.styleable.SearchView_search_type, WITHEDITTEXT);
            typedArray.recycle();
        } else {
            mSearchType = WITHEDITTEXT;
        }
        mContext = context;
        mInputMethodManager= (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated with attachToRoot false and then added by hand, so the layout params come from
        // this FrameLayout while the view is attached exactly once.
        mRootView = LayoutInflater.from(context).inflate(R.layout.common_search_view, this, false);
        addView(mRootView);
        mContentWithNoEditText=mRootView.findViewById(R.id.search_content1);
        mContentWithEditText=mRootView.findViewById(R.id.search_content2);
        mEditText=(EditText) mRootView.findViewById(R.id.search_edit);
        mDeleteBtn=mRootView.findViewById(R.id.search_delete);
        mCancelBtn=(TextView) mRootView.findViewById(R.id.search_cancel);
        mDeleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mContentWithNoEditText.setOnClickListener(this);
        // Starts hidden because the field starts empty. The watcher below toggles it from then on.
        mDeleteBtn.setVisibility(View.GONE);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty text shows the delete button; an empty text, for example after
                // delete or cancel calls setText(""), hides it again.
                int visibility =(s!=null&&s.length()>0)? View.VISIBLE: View.GONE;
                mDeleteBtn.setVisibility(visibility);
                if(commonSearchViewCallBack!=null){
                    commonSearchViewCallBack.onSearchViewTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Applies the mode chosen above so that exactly one of the two content views is visible.
        setSearchType(mSearchType);


    }

    public void setSearchType(int type){
        this.mSearchType=type;
        // Any value other than 0 or 1 changes neither view's visibility and only stores the value.
        if(type== WITHNOEDITTEXT){
            mContentWithEditText.setVisibility(View.GONE);
            mContentWithNoEditText.setVisibility(View.VISIBLE);
        }else if(type==WITHEDITTEXT){
            mContentWithEditText.setVisibility(View.VISIBLE);
            mContentWithNoEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==mContentWithNoEditText){
            // With no listener, a tap on the placeholder turns it into the editable field. A set
            // listener fully replaces this switch.
            if(mContentWithNoEditTextListener==null){
                setSearchType(WITHEDITTEXT);
            }else {
                mContentWithNoEditTextListener.onClick(v);
            }
        }else if(v==mDeleteBtn){
            // Clearing goes through the TextWatcher, so the callback also receives the empty text.
            mEditText.setText("");
        }else if(v==mCancelBtn){
            if(mCancelBtnListener==null){
                mEditText.setText("");
            }else {
                mCancelBtnListener.onClick(v);
            }
            // Runs whether or not a custom cancel listener is set, so the keyboard is hidden in
            // both cases.
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
        }
    }

    /**
     * 设置搜索栏取消键的text
     * @param str
     */
    public void setCancleText(String str){
        mCancelBtn.setText(str);
    }
    /**
     * 设置搜索栏text变化监听
     * @param callBack
     */
    public void setCommonSearchViewCallBack(CommonSearchViewCallBack callBack){
        this.commonSearchViewCallBack=callBack;
    }

    public void setCancelBtnListener(View.OnClickListener listener){
        this.mCancelBtnListener=listener;
    }

    /**
     * 设置WITNNOEDITTEXIT模式的点击事件
     * @param listener
     */
    public void setContentWithNoEditTextListener(View.OnClickListener listener){
        this.mContentWithNoEditTextListener=listener;
    }

    public String getEidttableText(){
        // Reads the editor's current contents. This works in either mode, because switching modes
        // only changes visibility.
        return mEditText.getEditableText().toString();
    }

    public interface CommonSearchViewCallBack{
        void onSearchViewTextChanged(CharSequence s);
    }
}
