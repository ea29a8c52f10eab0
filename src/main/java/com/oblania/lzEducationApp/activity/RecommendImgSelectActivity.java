package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.RecommendImgSelectGridAdapter;
import com.oblania.lzEducationApp.bean.Configs;
import com.oblania.lzEducationApp.bean.UrlBean;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐图片选择界面
 * 
 */
public class RecommendImgSelectActivity extends BaseActivity implements View.OnClickListener {

	private RecommendImgSelectGridAdapter gridAdapter;
	private List<UrlBean> headImgs = new ArrayList<UrlBean>();
	/**
	 * With any other flag no images are added and the grid is empty.
	 */
	private int flag = 0; // 0:默认 1:推荐 2:点评

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_img_select_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		headTitle.setText(getResources().getString(R.string.recommend_img));
		headRight.setVisibility(View.VISIBLE);
		headRightImg.setVisibility(View.GONE);
		headRightText.setVisibility(View.VISIBLE);
		headRightText.setText(getResources().getString(R.string.sure));
		if (getIntent() != null) {
			flag = getIntent().getIntExtra("flag", 0);
		}
		if (flag == 1) { // 推荐-20张
			// Images are numbered 1 to 20, which gives 20 cells.
			for (int i = 1; i < 21; i++) {
				UrlBean urlBean = new UrlBean();
				String imgUrl = Configs.MEDIA_HOST + "/Personalrecommendationavatar/" + i
						+ ".png";
				urlBean.url = imgUrl;
				headImgs.add(urlBean);
			}
		} else if (flag == 2) { // 点评-20张
			for (int i = 1; i < 21; i++) {
				UrlBean urlBean = new UrlBean();
				String imgUrl = Configs.MEDIA_HOST + "/ReviewRecommendedAvatar/" + i
						+ ".png";
				urlBean.url = imgUrl;
				headImgs.add(urlBean);
			}
		}
		GridView gridView = (GridView) this.findViewById(R.id.recommend_img_select_activity_grid);
		gridAdapter = new RecommendImgSelectGridAdapter(context, headImgs);
		gridView.setAdapter(gridAdapter);

		headLeft.setOnClickListener(this);
		headRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left: // 返回
			this.finish();
			break;
		case R.id.head_right: // 确定
			List<UrlBean> adapterList = gridAdapter.getAll();
			// With an empty grid, tapping confirm does nothing and shows no message.
			if (TextUtil.isValidate(adapterList)) {
				String url = "";
				// Only the first selected image is returned, even if more are marked.
				for (int i = 0; i < adapterList.size(); i++) {
					UrlBean bean = adapterList.get(i);
					if (bean.isClick) {
						url = bean.url;
						break;
					}
				}
				if (!TextUtil.isValidate(url)) {
					ToastUtil.showToast(context, getResources().getString(R.string.choose_head_img), 0);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("url", url);
				// The chosen image is returned under "url" with result code 200, which the caller
				// must check for instead of RESULT_OK.
				setResult(200, intent);
				this.finish();
			}
			break;
		default:
			break;
		}
	}
}
