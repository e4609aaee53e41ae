/*
 * Builds the home screen: an auto-rotating image banner above entry tiles for specialist
 * diagnosis, remote consultation and two-way transfer. initHeader finds the views, sets the
 * banner's height from the screen width and attaches this fragment as click listener. initBanner
 * then fills the banner with three local images and starts it. Tapping a tile opens
 * BizProgressActivity with that tile's title string and order type constant, so a single activity
 * serves all three kinds of order.
 */
package com.albevel.doctor.biz.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.albevel.doctor.R;
import com.albevel.doctor.biz.consult.BizProgressActivity;
import com.albevel.doctor.fragment.BaseFragment;
import com.albevel.doctor.imageLoader.BannerImageLoader;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.model.home.BannerData;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private Banner banner;
    private LinearLayout consultLayout;
    private LinearLayout transferLayout;
    private LinearLayout diagnoseLayout;
    private LinearLayout consultantLayout;

    private List<BannerData> bannerData;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home,null);

        initHeader(rootView);

        initBanner();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each case passes its own title string and its own Order type constant to the same
            // activity.
            case R.id.llDiagnose:
                //特需诊断
                CommonUtil.launchActivity(getActivity(), BizProgressActivity.newIntent(getActivity(),getString(R.string.specialist_diagnose),Order.ORDER_TYPE_DIAGNOSE));
                break;
            case R.id.llSpecialistConsult:
                //远程专家会诊
                CommonUtil.launchActivity(getActivity(),BizProgressActivity.newIntent(getActivity(),getString(R.string.specialist_consultation),Order.ORDER_TYPE_CONSULT));
                break;
            case R.id.llTransfer:
                //双向转诊
                CommonUtil.launchActivity(getActivity(),BizProgressActivity.newIntent(getActivity(),getString(R.string.bi_direction_transfer),Order.ORDER_TYPE_TRANSFER));
                break;
                default:

                    break;
        }
    }

    private void initHeader(View rootView){

        banner=rootView.findViewById(R.id.banner);
        banner.setOnClickListener(this);
        ViewGroup.LayoutParams bannerParams=banner.getLayoutParams();
        // Keeps the banner at a 1125:600 width-to-height ratio. A 1125 px screen gives 600, and
        // 1080 gives 1080*600/1125 = 576. Multiplying before dividing avoids losing the fraction
        // in integer division.
        bannerParams.height=ScreenUtil.getScreenWidth(getActivity())*600/1125;
        banner.setLayoutParams(bannerParams);

        consultLayout=rootView.findViewById(R.id.llSpecialistConsult);
        consultLayout.setOnClickListener(this);

        transferLayout=rootView.findViewById(R.id.llTransfer);
        transferLayout.setOnClickListener(this);

        diagnoseLayout=rootView.findViewById(R.id.llDiagnose);
        diagnoseLayout.setOnClickListener(this);

        consultantLayout=rootView.findViewById(R.id.llConsultant);
        consultantLayout.setOnClickListener(this);
    }

    private void initBanner(){

        bannerData=new ArrayList<>(1);
        // The banners appear in the order they are added here, with their images taken from local
        // drawables.
        bannerData.add(new BannerData(1,"", R.drawable.bg_banner));
        bannerData.add(new BannerData(2,"", R.drawable.bg_banner1));
        bannerData.add(new BannerData(3,"", R.drawable.bg_banner2));


        // Shows a centred circle indicator and advances every 2500 ms. start() must come last,
        // after the images and loader are set.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                .setImageLoader(new BannerImageLoader())
                .setIndicatorGravity(BannerConfig.CENTER)
                .setImages(bannerData)
                .setDelayTime(2500)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                    }
                })
                .start();
    }
}
