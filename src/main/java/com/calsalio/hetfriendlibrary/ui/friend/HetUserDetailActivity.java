/*
 * Shows a looked-up user in one of two modes, chosen by comparing the "button" extra with string
 * resources. Add mode fills avatar, name, sex icon and city from the UserBean under "user". Invite
 * mode shows the "userName" extra as the name. On click, the button's current label decides
 * whether the presenter invites that account or adds the user by id. Success code 1012 or 1008
 * shows a tip and goes to HetFriendListActivity, and any failure only shows the returned message.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.UserBean;

/**
 * 用户详情页面
 */
public class HetUserDetailActivity extends HetFriendBaseActivity<FriendPersenter, FriendModel> implements FriendConstract.View {

    private SimpleDraweeView user_center_avatar;
    private TextView friend_detail_nickname;
    private ImageView imageView_UserDetailSex;
    private TextView friend_detail_addr;
    private Button friend_detail_add;
    /**
     * Comes from the intent in add mode only; in invite mode it is null because no "user" extra is
     * sent.
     */
    private UserBean user;
    /**
     * The account text typed on the search page, present only in invite mode.
     */
    private String userName;
    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_user_detail;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.common_friend_user_detail));
        setUpNavigateMode();
        user_center_avatar =(SimpleDraweeView) findViewById(R.id.user_center_avatar);
        friend_detail_nickname =(TextView) findViewById(R.id.friend_detail_nickname);
        imageView_UserDetailSex =(ImageView) findViewById(R.id.imageView_UserDetailSex);
        friend_detail_addr =(TextView) findViewById(R.id.friend_detail_addr);
        friend_detail_add =(Button) findViewById(R.id.friend_detail_add);
        friend_detail_add.setOnClickListener(this);
        user = (UserBean) getIntent().getSerializableExtra("user");
        String buttonText = getIntent().getStringExtra("button");
        userName=  getIntent().getStringExtra("userName");
        // The extra must equal the localized text of the same resource, as the search page sends
        // it.
        if(buttonText.equals(getString(R.string.common_friend_add))){

            // With no user, nothing is filled in and the button keeps its layout text.
            if(user!=null){
                friend_detail_add.setText(R.string.common_friend_add);
                user_center_avatar.setImageURI(Uri.parse(user.getAvatar()));
                friend_detail_nickname.setText(user.getUserName());
                // Sex value "1" or "2" picks an icon; any other value hides the icon but keeps its
                // space (INVISIBLE, not GONE).
                if(user.getSex().equals("1")){
                    imageView_UserDetailSex.setImageResource(R.drawable.friend_add_male);
                }else if(user.getSex().equals("2")){
                    imageView_UserDetailSex.setImageResource(R.drawable.friend_add_female);
                }else{
                    imageView_UserDetailSex.setVisibility(View.INVISIBLE);
                }
                // The city is prefixed by a localized label and a space.
                friend_detail_addr.setText(getString(R.string.common_friend_location)+" "+user.getCity());
            }

        }else if(buttonText.equals(getString(R.string.common_friend_user_invite))){

            friend_detail_nickname.setText(userName);
            friend_detail_add.setText(R.string.common_friend_user_invite);
        }
    }

    @Override
    public void success(int code, Object info, int index) {

        // Both success codes show their own tip, then move to the friend list screen.
        if (code==1012){
            tips(getString(R.string.common_friend_invite_success));
            jumpToTarget(HetFriendListActivity.class,true);

        }else if (code==1008){
            tips(getString(R.string.common_friend_invite_send));
            jumpToTarget(HetFriendListActivity.class,true);
        }

    }

    @Override
    public void Failed(int code, String msg) {
        // Failure of either request only shows msg, and the page stays open.
        tips(msg);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.friend_detail_add){//添加好友/邀请注册
            // The label set in initView acts as the state. The invite label sends an invite for a
            // non-blank userName, and the add label sends an add for the user id.
            if(friend_detail_add.getText().equals(getString(R.string.common_friend_user_invite))){
                if(!StringUtils.isBlank(userName)){

                    mPresenter.inviteFriend(userName);

                }
            }else if(friend_detail_add.getText().equals(getString(R.string.common_friend_add))){
                if(user!=null){
                    // A null user id is sent as an empty string.
                    mPresenter.addFriend(user.getUserId()==null?"":user.getUserId());

                }
            }
        }

    }


}
