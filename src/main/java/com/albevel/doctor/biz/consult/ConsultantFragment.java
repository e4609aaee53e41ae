/*
 * Shows one paged, pull-to-refresh list inside a tab: the doctor's patients when the fragment type
 * argument is 1, or orders when it is 2, both requested with the biz type argument.
 * createContentView reads the arguments, lets initHeader build the views and the one adapter, then
 * starts the first load through onRefresh. Refresh, the search key, load-more and event-bus
 * strings all end in loadList, which reads the shared page and keyword fields when it sends the
 * request and again in its callbacks. A tap on an order row's button goes through onOrderAction,
 * which picks cancel, chat or order detail from biz type and status.
 */
package com.albevel.doctor.biz.consult;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albevel.doctor.R;
import com.albevel.doctor.biz.consult.adapter.MyPatientsAdapter;
import com.albevel.doctor.biz.consult.adapter.OrderListAdapter;
import com.albevel.doctor.biz.im.ChatActivity;
import com.albevel.doctor.biz.transfer.OrderDetailActivity;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.fragment.BaseFragment;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.model.consult.Patient;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.ToastUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 问诊主tab页
 */
public class ConsultantFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private EditText searchEdit;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * 1 我的患者 2 问诊单
     */
    private int fragmentType;
    /**
     * Passed to both list requests, to OrderListAdapter and to the ChooseDoctorActivity intent,
     * and picks the branch in onOrderAction; it is read once from the arguments.
     */
    private int bizType;
    private MyPatientsAdapter patientsAdapter;
    private OrderListAdapter ordersAdapter;
    /**
     * 1-based page of the latest request; load-more raises it before asking, a failed load-more
     * steps it back, and refresh or the events reset it to 1.
     */
    private int page = 1;
    /**
     * Search text sent with every request; it only changes on a search key press and is kept
     * through later refreshes and load-mores. The order list hides the search container, yet
     * keyword is still sent.
     */
    private String keyword = "";

    /**
     * The keys written here are the ones createContentView reads; a type other than 1 or 2 gives a
     * fragment with no adapter and no loading.
     */
    public static ConsultantFragment newInstance(int type, int biz) {
        Bundle args = new Bundle();
        args.putInt("key_fragment_type", type);
        args.putInt("key_biz_type", biz);
        ConsultantFragment fragment = new ConsultantFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consultant, container, false);
        // Arguments are read before initHeader because its switch on fragmentType decides which
        // adapter is created; missing arguments leave both types at 0, so no list is set up.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("key_fragment_type", 0);
            bizType = getArguments().getInt("key_biz_type", 0);
        }
        initHeader(rootView);
        // Runs after initHeader so the adapter exists when the first reply arrives; the spinner
        // turned on in initHeader covers this first load.
        onRefresh();
        return rootView;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 1 and asks with cacheFirst true; only the
        // patient request uses that flag, the order request passes false.
        page = 1;
        loadList(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request goes out, so the callbacks in loadList see page >
        // 1 and append rather than replace.
        page++;
        loadList(false);
    }

    public void initHeader(View contentView) {
        searchEdit = contentView.findViewById(R.id.etSearch);
        swipeLayout = contentView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setRefreshing(true);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isActionHandled = false;
                // && binds tighter than ||, so this is a search IME action, or a non-null Enter
                // key event; a done action with a null event, for example, is not handled and
                // returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // The trimmed text becomes the filter and the list reloads from page 1; an
                    // empty box sends an empty keyword.
                    keyword = searchEdit.getText().toString().trim();
                    onRefresh();
                    isActionHandled = true;
                }
                return isActionHandled;
            }
        });
        FrameLayout flSearch = contentView.findViewById(R.id.flSearch);
        // Only types 1 and 2 get an adapter; the other adapter field stays null for the life of
        // the fragment.
        switch (fragmentType) {
            case 1:
                patientsAdapter = new MyPatientsAdapter(R.layout.layout_patient_list_item);
                patientsAdapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_data, null, false));
                patientsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()) {
                            case R.id.tvAction:
                                Patient patient = (Patient) adapter.getItem(position);
                                if (patient != null) {
                                    // The patient and biz type go to the doctor chooser.
                                    // MyPatientsAdapter enables this button only for patients with
                                    // no appointment, so a disabled row does not reach here.
                                    CommonUtil.launchActivity(getActivity(), ChooseDoctorActivity.newIntent(getActivity(), bizType, patient));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                // This fragment is the load-more listener, so reaching the end of the list calls
                // onLoadMoreRequested.
                patientsAdapter.setOnLoadMoreListener(this, recyclerView);
                patientsAdapter.disableLoadMoreIfNotFullPage();
                patientsAdapter.setActionText(getString(R.string.common_choose));
                recyclerView.setAdapter(patientsAdapter);
                break;
            case 2:
                flSearch.setVisibility(View.GONE);
                // The same bizType that drives onOrderAction sets the button text, colour and
                // enabled state, so what a button shows follows the same type and status as what a
                // tap does.
                ordersAdapter = new OrderListAdapter(R.layout.layout_order_list, bizType);
                ordersAdapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_data, null, false));
                ordersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()) {
                            case R.id.tvAction:
                                Order order = (Order) adapter.getItem(position);
                                if (order != null) {
                                    onOrderAction(order);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                ordersAdapter.setOnLoadMoreListener(this, recyclerView);
                ordersAdapter.disableLoadMoreIfNotFullPage();
                recyclerView.setAdapter(ordersAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * 点击了订单列表按钮
     */
    private void onOrderAction(Order order) {
        // Acts by biz type and then status: consult 10 asks to cancel, consult 20 opens chat;
        // transfer 10 or 20 opens chat and 50 opens the order detail; diagnose 10 or 20 opens
        // chat; any other pair does nothing. Chat opens to the order's union doctor id, name and
        // session id, carrying a CustomMsg built from the order type, sponsor id and order id.
        switch (bizType) {
            case Order.ORDER_TYPE_CONSULT:
                switch (order.getStatus()) {
                    case 10://已发起会诊 取消会诊
                        showCancelDialog(order.getOrderId());
                        break;
                    case 20://已接受会诊 进入聊天
                        CustomMsg customMsg = new CustomMsg(order.getType(), order.getSponsorId(), order.getOrderId());
                        CommonUtil.launchActivity(getActivity(), ChatActivity.buildChatIntent(getActivity(), order.getUnionDoctorId(), order.getName(), order.getSessionId(), customMsg));
                        break;
                    default:
                        break;
                }
                break;
            case Order.ORDER_TYPE_TRANSFER:
                switch (order.getStatus()) {
                    case 10://已发起转诊 进入聊天
                    case 20://已接受转诊 进入聊天
                        CustomMsg customMsg = new CustomMsg(order.getType(), order.getSponsorId(), order.getOrderId());
                        CommonUtil.launchActivity(getActivity(), ChatActivity.buildChatIntent(getActivity(), order.getUnionDoctorId(), order.getName(), order.getSessionId(), customMsg));
                        break;
                    case 50://已完成 查看服务单
                        CommonUtil.launchActivity(getActivity(), OrderDetailActivity.createIntent(getActivity(), order.getOrderId()));
                        break;
                    default:
                        break;
                }
                break;
            case Order.ORDER_TYPE_DIAGNOSE:
                switch (order.getStatus()) {
                    case 10://已发起远程诊断 进入聊天
                    case 20://已接受远程诊断 进入聊天
                        CustomMsg customMsg = new CustomMsg(order.getType(), order.getSponsorId(), order.getOrderId());
                        CommonUtil.launchActivity(getActivity(), ChatActivity.buildChatIntent(getActivity(), order.getUnionDoctorId(), order.getName(), order.getSessionId(), customMsg));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the request for the current page and keyword; on success page 1 replaces the list and
     * any later page is appended, and when a later page fails the page number steps back. Example:
     * after page 2 is shown, load-more asks for 3; if that fails page returns to 2, and the next
     * load-more asks for 3 again.
     */
    public void loadList(boolean cacheFirst) {
        switch (fragmentType) {
            case 1://我的患者
                // cacheFirst is passed through only here; the swipe layout goes to the subscriber
                // along with the request.
                DoctorApi.getInstance().listPatients(keyword, page, bizType, new ResultSubscriber<BaseListData<Patient>>(disposable, cacheFirst, swipeLayout) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A next page that did not come is asked for again on the next load-more.
                        if (page > 1) {
                            page--;
                            patientsAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(BaseListData<Patient> data) {
                        // A null reply leaves the list as it is.
                        if (data != null && patientsAdapter != null) {
                            if (page > 1) {
                                if (data.getList() != null) patientsAdapter.addData(data.getList());
                                patientsAdapter.loadMoreComplete();
                            } else {
                                // A refresh or event reload replaces the rows even when the reply
                                // list is null.
                                patientsAdapter.setNewData(data.getList());
                            }
                            // Load-more ends only on an empty or null page: a short final page
                            // that still has items leaves it on, and the next, empty reply ends
                            // it.
                            if (data.getList() == null || data.getList().isEmpty()) {
                                patientsAdapter.loadMoreEnd();
                            }
                        }
                    }
                });
                break;
            case 2://订单列表
                // cacheFirst is not used here; false is always passed.
                DoctorApi.getInstance().listOrders(bizType, page, keyword, new ResultSubscriber<BaseListData<Order>>(disposable, false, swipeLayout) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A next page that did not come is asked for again on the next load-more.
                        if (page > 1) {
                            page--;
                            ordersAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(BaseListData<Order> data) {
                        if (data != null && ordersAdapter != null) {
                            if (page > 1) {
                                if (data.getList() != null) ordersAdapter.addData(data.getList());
                                ordersAdapter.loadMoreComplete();
                            } else {
                                ordersAdapter.setNewData(data.getList());
                            }
                            if (data.getList() == null || data.getList().isEmpty()) {
                                ordersAdapter.loadMoreEnd();
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Confirm dialog whose button texts put cancel first and confirm second. The first does
     * nothing; the second sends the cancel request and, on success, shows a toast and reloads page
     * 1 so the order's new status is listed.
     */
    private void showCancelDialog(final int orderId) {
        com.hss01248.dialog.StyledDialog.buildIosAlert(getString(R.string.cancel_order_confirm), "", new com.hss01248.dialog.interfaces.MyDialogListener() {
            @Override
            public void onFirst() {

            }

            @Override
            public void onSecond() {
                DoctorApi.getInstance().cancelOrder(orderId, new ResultSubscriber<Void>(disposable) {
                    @Override
                    public void onSuccess(Void result) {
                        ToastUtil.showToast(R.string.common_operate_success);
                        onRefresh();
                    }
                });
            }
        }).setBtnText(getString(R.string.common_cancel), getString(R.string.common_confirm)).show();
    }

    /**
     * 刷新我的患者||订单列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String eventKey) {
        // Reloads after other screens post a string event. The add-patient key reloads page 1
        // without cache; the invite, transfer and diagnose keys reload page 1 for either list
        // type; the notify and terminate keys reload only the order list, through onRefresh.
        switch (eventKey) {
            case "event_add_patient_success"://添加患者成功后刷新我的患者列表
                switch (fragmentType) {
                    case 1:
                        page = 1;
                        loadList(false);
                    default:
                        page = 1;
                        loadList(false);
                        break;
                }
                break;
            // These keys reload whichever list this fragment shows, not only orders.
            case "event_invite_specialist_success"://邀请专家成功后刷新订单列表
            case "event_initiate_transfer_success"://发起转诊成功后刷新订单列表
            case "event_initiate_diagnose_success"://发起远程诊断成功后刷新订单列表
                page = 1;
                loadList(false);
                break;
            case "event_tran_notify_success"://转诊病历通知成功后刷新订单列表
            case "event_diagnose_notify_success"://远程诊断通知成功后刷新订单列表
            case "event_terminate_consult_order"://终止诊断||转诊后刷新订单列表
                // Only the order list reacts; a patient list ignores these three keys.
                switch (fragmentType) {
                    case 2:
                        onRefresh();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
