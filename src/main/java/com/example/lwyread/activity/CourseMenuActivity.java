/*
 * Hosts one course page fragment chosen by the "mode" extra: course detail images, courseware
 * activation or purchase, each with its own title. onCreate binds the views with Butter Knife and
 * packs "id" and the mode's own extras into a Bundle. It sets that Bundle as the fragment's
 * arguments and places the fragment in the container. Activity results are forwarded to whichever
 * fragment sits in that container.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;
import com.example.lwyread.fragment.CourseActiveFragment;
import com.example.lwyread.fragment.DetailImageFragment;
import com.example.lwyread.fragment.PurchaseFragmentNew;

public class CourseMenuActivity extends AppCompatActivity {

    private String mCID;

    /**
     * 课程详情
     */
    public static final int DETAIL_IMAGE = 1;
    /**
     * 课件激活
     */
    public static final int ACTIVE = 5;
    /**
     * 课件购买
     */
    public static final int PURCHASE = 4;

    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;

    @BindView(R.id.frmLyt_menuCourse_container)
    FrameLayout mFrmLytDetailContainer;

    @BindView(R.id.tv_common_title)
    TextView mTitle;

    private FragmentManager mManager;

    private FragmentTransaction mTransaction;

    private int mFragmentId;
    private boolean mFree;
    private int mPrice;


    /**
     * 实例化数据
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the zoom animations for this activity's entrance.
        overridePendingTransition(R.anim.activity_zoom_enter, R.anim.activity_zoom_out);
        setContentView(R.layout.activity_course_menu);
        ButterKnife.bind(this);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mManager = getSupportFragmentManager();
        mTransaction = mManager.beginTransaction();
        Intent intent = getIntent();
        // The mode is -1 when absent; any mode other than 1, 4 or 5 leaves instanceFragment null.
        int mode = intent.getIntExtra("mode", -1);
        int id = intent.getIntExtra("id", -1);
        intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        String status = intent.getStringExtra("status");
        mCID = intent.getStringExtra("cidStr");
        mFree = intent.getBooleanExtra("free", false);
        mPrice = intent.getIntExtra("price", -1);
        Fragment instanceFragment = null;
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        if (mode == DETAIL_IMAGE) {
            mTitle.setText(R.string.courseDetail);
            instanceFragment = new DetailImageFragment();
        } else if (mode == ACTIVE) {
            mTitle.setText("课件激活");
            instanceFragment = new CourseActiveFragment();
            bundle.putString("name", name);
        } else if (mode == PURCHASE) {
            mTitle.setText("课件购买");
            instanceFragment = new PurchaseFragmentNew();
            bundle.putString("name", name);
            bundle.putString("status", status);
            // The price is read again here with default 0, whereas mPrice uses default -1.
            bundle.putInt("price", intent.getIntExtra("price", 0));
        }
        if (instanceFragment != null) {
            instanceFragment.setArguments(bundle);
            mFragmentId = instanceFragment.getId();
        }
        mTransaction.replace(R.id.frmLyt_menuCourse_container, instanceFragment);
        mTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment is looked up by container id, so the result reaches whichever mode's
        // fragment was placed in onCreate.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frmLyt_menuCourse_container);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
