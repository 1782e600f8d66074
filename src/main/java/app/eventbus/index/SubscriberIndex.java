/*
 * Builds a fixed lookup table that tells the greenrobot EventBus which methods on each listed
 * class handle which event types, so the bus can register those classes without scanning them for
 * annotated methods. The static block fills one map keyed by subscriber Class. Each key holds one
 * SimpleSubscriberInfo, a list of method-name, event-type and thread-mode entries, and putIndex is
 * the only writer. EventBus passes the class of an object being registered to getSubscriberInfo.
 * On a hit it looks up each named method on that class; on null it falls back to its own
 * reflective search. The index is consulted only by a bus built with it added through the
 * builder's addIndex.
 */
package app.eventbus.index;

import courseevent.ClassroomJoinSuccessEvent;
import courseevent.RemoteDataFinishEvent;
import courseevent.WebPageStateChangeEvent;

import com.bravano.vvportal.activity.BasePortalActivity;
import com.bravano.vvportal.activity.BookActivity;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.PDFVideoActivity;
import com.bravano.vvportal.baby.BabyGRAddFragment;
import com.bravano.vvportal.baby.BabyGrowthRecordFragment;
import com.bravano.vvportal.baby.BabyInfoChangeFragment;
import com.bravano.vvportal.baby.BabyInitFragment;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.course.ui.CourseClassroomRegFragment;
import com.bravano.vvportal.course.ui.CourseContentFragment;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.course.ui.CourseDetailIntroFragment;
import com.bravano.vvportal.course.ui.CourseDetailMenuFragment;
import com.bravano.vvportal.course.ui.card.CourseCardActivity;
import com.bravano.vvportal.course.ui.card.CourseCardFinishFragment;
import com.bravano.vvportal.course.ui.card.CourseCardFragment;
import com.bravano.vvportal.course.ui.card.CourseSelectFragment;
import com.bravano.vvportal.course.ui.card.CourseSelectPageFragment;
import com.bravano.vvportal.course.ui.ppt.CoursePPTActivity;
import com.bravano.vvportal.course.ui.ppt.CoursePPTContentFragment;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.dict.fav.DictFavContentFragment;
import com.bravano.vvportal.dict.interpret.DictInterpretContentFragment;
import com.bravano.vvportal.dict.interpret.DictInterpretFragment;
import com.bravano.vvportal.dict.main.DictMainFragment;
import com.bravano.vvportal.dict.search.DictSearchAdvFragment;
import com.bravano.vvportal.dict.search.DictSearchFragment;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPageFragment;
import com.bravano.vvportal.epubx.search.EPubXSearchFragment;
import com.bravano.vvportal.epubx.toolbar.FontPageFragment;
import com.bravano.vvportal.evaluate.EvaluateFragment;
import com.bravano.vvportal.exam.invigilate.start.StartActivity;
import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.fragment.NewsFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.dialog.QRActivateFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.login.RegisterOneFragment;
import com.bravano.vvportal.login.RegisterTwoFragment;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.cate.MicroLibCateFragment;
import com.bravano.vvportal.microlib.cate.MicroLibCateItemFragment;
import com.bravano.vvportal.microlib.detail.MicroLibGroupDetailFragment;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.microlib.page.MicroLibPageFragment;
import com.bravano.vvportal.microlib.search.MicroLibAdvResultFragment;
import com.bravano.vvportal.microlib.search.MicroLibSearchFragment;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.info.MultimediaMainFragment;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.SpeedCloseEvent;
import com.bravano.vvportal.multimedia.video.MultimediaCtlFragment;
import com.bravano.vvportal.multimedia.video.MultimediaVideoFragment;
import com.bravano.vvportal.personal.AgreementEvents;
import com.bravano.vvportal.personal.BookcaseFragment;
import com.bravano.vvportal.personal.ChangePasswordFragment;
import com.bravano.vvportal.personal.ClassroomFragment;
import com.bravano.vvportal.personal.EditInfoFragment;
import com.bravano.vvportal.personal.PersonalFragment;
import com.bravano.vvportal.personal.PersonalMessageFragment;
import com.bravano.vvportal.personal.PurchaseFragment;
import com.bravano.vvportal.personal.RemoteDataFragment;
import com.bravano.vvportal.promo.CanvasserFragment;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.recharge.RechargeFragment;
import com.bravano.vvportal.search.view.ViewerSearchFragment;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.viewer.pdf.toolbar.BookToolBarFragment;
import com.bravano.vvportal.viewer.questionbank.QuestionPaperFragment;
import com.bravano.vvportal.vip.AgreePrivacyFragment;
import com.bravano.vvportal.vip.VIPFragment;
import com.bravano.vvportal.vip.VIPGoodsFragment;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import downloadevent.LessonDownloadOkEvent;

import java.util.HashMap;
import java.util.Map;

import loginevent.ForceLoginEvent;
import loginevent.LoginCancelEvent;

import epubevent.ShareNoteInFriendEvent;
import epubevent.SwitchFontEvent;
import epubevent.SwitchWebviewAudioEvent;
import epubevent.SyncBookNoteEvent;
import epubevent.TurnChapterEvent;
import epubevent.TurnSearchPageEvent;
import epubevent.UpdateDownloadProgressEvent;

import org.greenrobot.eventbus.ThreadMode;

import arevent.ARActionClickEvent;

import dictevent.InterpretTitleClickEvent;
import dictevent.OpenSearchEvent;
import dictevent.PersonalClickEvent;
import dictevent.RecordDetailEvent;
import dictevent.SearchLimitEvent;
import dictevent.SearchLimitToBuyEvent;
import dictevent.SizeChangeEvent;

import appevent.APCloseEvent;
import appevent.ActivateEvent;
import appevent.ChildReturnClickEvent;
import appevent.GetBookInfoEvent;
import appevent.GetExpandTemplateEvent;
import appevent.JoinSuccessEvent;
import appevent.ListBookItemClickEvent;
import appevent.LogoutEvent;
import appevent.MailAndTelEvent;
import appevent.PayGetBookSuccessEvent;
import appevent.PayGetSeriesSuccessEvent;
import appevent.PersonalMenuClickEvent;
import appevent.PromoDataEvent;
import appevent.QRErrEvent;
import appevent.QRSpecEvent;
import appevent.QRStuffEvent;
import appevent.QuitViewerEvent;
import appevent.RecordPostEvent;
import appevent.RecordPullSuccessEvent;
import appevent.RefreshPreMaterialEvent;
import appevent.ReqTrainingListEvent;
import appevent.SeriesDetailSuccessEvent;
import appevent.SpecialColumnClickEvent;
import appevent.SpecialColumnDetailClickEvent;
import appevent.StopVideoEvent;
import appevent.ViewerLoginEvent;
import appevent.WXAuthEvent;

import mediaevent.RefreshViewEvent;
import mediaevent.ServiceConnectedEvent;
import mediaevent.ServiceDisconnectedEvent;

import netevent.GetMessageEvent;
import netevent.ServerDataEvent;

/** Index of subscriber classes and their event handler methods, used by EventBus instead of reflection. */
public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Maps each subscriber Class to its handler table. Keys are exact classes, so a subclass of a
     * listed class misses here and the bus handles that class level by reflection. The HashMap is
     * written only while the class initializes and is read afterwards, and the JVM finishes static
     * initialization before any other thread can use the class, so no locking is used.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must be assigned before the first putIndex call because the static block runs top to
        // bottom. Moved below any putIndex, that call would hit a null map and class
        // initialization would fail with ExceptionInInitializerError.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every SimpleSubscriberInfo below passes the subscriber class, true for the library's
        // superclass-check flag, and its method table. Each SubscriberMethodInfo names a method
        // that must be declared on that exact class, not only inherited, and take one parameter of
        // the listed event type, because the bus resolves it with getDeclaredMethod(name,
        // eventType) when the class registers. If a handler is renamed or its parameter type
        // changes without editing its entry here, registration throws an EventBusException. All
        // nine handlers here run on the main thread.
        putIndex(new SimpleSubscriberInfo(BasePortalActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onReqTrainingList", ReqTrainingListEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBabyInit", babyevent.BabyInitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onForceLoginEvent", ForceLoginEvent.class, ThreadMode.MAIN),//强制登录
                new SubscriberMethodInfo("onViewerQuit", QuitViewerEvent.class, ThreadMode.MAIN),//阅读器退出
                new SubscriberMethodInfo("onQRERREvent", QRErrEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQRSpecEvent", QRSpecEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRecordPostEvent", RecordPostEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQRStuffEvent", QRStuffEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onJoinSuccess", JoinSuccessEvent.class, ThreadMode.MAIN),
        }));

        // The method name is matched case-sensitively within each class. Here it is
        // onLessonDownloadOk, while SpecialDetailFragment, MultimediaService and PlaylistFragment
        // spell it onLessonDownloadOK. All four classes subscribe to LessonDownloadOkEvent, so one
        // finished download reaches each of them that is registered.
        putIndex(new SimpleSubscriberInfo(PDFVideoActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onLessonDownloadOk", LessonDownloadOkEvent.class, ThreadMode.MAIN),
        }));

        // mediaevent.NotifyLoginEvent is handled here as onLogin, while WelcomeActivity,
        // MultimediaService, RechargeFragment, CourseClassroomRegFragment and both course select
        // fragments call their handler onNotifyLogin. A name only has to match within its own
        // class. LearnStatusChangeEvent is also handled by BookshelfFragment, as
        // onLearnStateChange.
        putIndex(new SimpleSubscriberInfo(BookStoreActivity.class, true, new SubscriberMethodInfo[] {
                //AR动作
                new SubscriberMethodInfo("onARActionClick", ARActionClickEvent.class, ThreadMode.MAIN),
                //注销
                new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
                //登录
                new SubscriberMethodInfo("onLogin", mediaevent.NotifyLoginEvent.class, ThreadMode.MAIN),
                //学习状态改变
                new SubscriberMethodInfo("onLearnStatusChange", appevent.LearnStatusChangeEvent.class, ThreadMode.MAIN),
        }));

        // onCreateMultiMediaSession is listed without a ThreadMode, so the two-argument
        // constructor applies and the bus delivers it with ThreadMode.POSTING, on whatever thread
        // posted the event. MainContentActivity lists the same event the same way. The other
        // handlers here run on the main thread. showPoint and closePoint are two separate methods
        // here, whereas MicroLibActivity and MainContentActivity route both point events to
        // showPoint.
        putIndex(new SimpleSubscriberInfo(BookSetActivity.class, true, new SubscriberMethodInfo[] {
                //个人中心条目点击
                new SubscriberMethodInfo("onPersonalMenuClick", PersonalMenuClickEvent.class, ThreadMode.MAIN),
                //创建播放session和ctl
                new SubscriberMethodInfo("onCreateMultiMediaSession", mediaevent.CreateMultiMediaSessionEvent.class),
                //下载出错
                new SubscriberMethodInfo("onDownloadErr", downloadevent.DownloadErrEvent.class, ThreadMode.MAIN),
                //显示积分
                new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.ShowPointEvent.class, ThreadMode.MAIN),
                //关闭积分
                new SubscriberMethodInfo("closePoint", com.bravano.vvportal.point.ClosePointEvent.class, ThreadMode.MAIN),
                //webview发起切换至首页
                new SubscriberMethodInfo("webSwitchMain", userevent.WebSwitchMainEvent.class, ThreadMode.MAIN),
                //webview发起登录
                new SubscriberMethodInfo("webLogin", userevent.WebLoginEvent.class, ThreadMode.MAIN),
        }));

        // showLinkEvent and onRecordPullSuccess have no ThreadMode and run on the posting thread,
        // so a post made off the main thread reaches them off the main thread. The two question
        // events are delivered on the main thread. RecordPullSuccessEvent is also a posting-thread
        // subscription in MultimediaActivity, EPubXActivity, CourseDetailFragment,
        // CourseDetailMenuFragment and CourseSelectFragment.
        putIndex(new SimpleSubscriberInfo(BookActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("showLinkEvent", pdfevent.ShowLinkEvent.class),
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPullSuccessEvent.class),
                //点击题目
                new SubscriberMethodInfo("onQuestionClick", questionevent.QuestionClickEvent.class, ThreadMode.MAIN),
                //关闭题目
                new SubscriberMethodInfo("onCloseQuestionPaper", questionevent.CloseQuestionPaperEvent.class, ThreadMode.MAIN),
        }));

        // ClickQuestionItemEvent is a separate type from the QuestionClickEvent and
        // CloseQuestionPaperEvent that BookActivity handles. This table therefore routes a click
        // on a paper item to this fragment and not to BookActivity.
        putIndex(new SimpleSubscriberInfo(QuestionPaperFragment.class, true, new SubscriberMethodInfo[] {
                //点击题目操作区
                new SubscriberMethodInfo("onClickQuestionItem", questionevent.ClickQuestionItemEvent.class, ThreadMode.MAIN),
        }));

        // Both event types come from the pdfevent package, are handled by no other class in this
        // table, and are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(BookToolBarFragment.class, true, new SubscriberMethodInfo[] {
                //显示、隐藏答题按钮
                new SubscriberMethodInfo("setBtnQuestionCheckVisibility", pdfevent.QuestionCheckVisibilityEvent.class, ThreadMode.MAIN),
                //页切换状态改变
                new SubscriberMethodInfo("onPDFPagerScrollStateChange", pdfevent.PagerScrollStateChangeEvent.class, ThreadMode.MAIN),
        }));

        // questionpage.QuestionPage and VideoQuestionPage below list the same four method names
        // and event types. Each class is its own key, and lookup uses declared methods of the
        // keyed class, so each class must declare all four handlers itself, whatever the relation
        // between the two classes.
        putIndex(new SimpleSubscriberInfo(questionpage.QuestionPage.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("acceptRefreshPageEvent", pdfevent.RefreshPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuestionCheckClick", pdfevent.QuestionCheckClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommitAnswer", questionevent.CommitAnswerEvent.class, ThreadMode.MAIN),
                //点空格时，空格高亮
                new SubscriberMethodInfo("highlightAnswerBlank", questionevent.HighlightAnswerBlankEvent.class, ThreadMode.MAIN),
        }));

        // Adds clearVideoEvent for questionpage.ClearVideoEvent ahead of the four entries shared
        // with QuestionPage. Both page classes subscribe to RefreshPageEvent,
        // QuestionCheckClickEvent, CommitAnswerEvent and HighlightAnswerBlankEvent, so every
        // registered instance of either class receives each such post. A handler reacts only for
        // the page the event concerns if it checks the event's contents.
        putIndex(new SimpleSubscriberInfo(questionpage.VideoQuestionPage.class, true, new SubscriberMethodInfo[] {
                //清除视频
                new SubscriberMethodInfo("clearVideoEvent", questionpage.ClearVideoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("acceptRefreshPageEvent", pdfevent.RefreshPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuestionCheckClick", pdfevent.QuestionCheckClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCommitAnswer", questionevent.CommitAnswerEvent.class, ThreadMode.MAIN),
                //点空格时，空格高亮
                new SubscriberMethodInfo("highlightAnswerBlank", questionevent.HighlightAnswerBlankEvent.class, ThreadMode.MAIN),
        }));

        // Two method names are overloaded across event types. onPrivacyClick takes both
        // AgreementEvents.CloseAgreementEvent and dictevent.PrivacyClickEvent, and onFavDetail
        // takes both dictevent.FavDetailEvent and RecordDetailEvent. DictActivity must therefore
        // declare one method of each name per parameter type, since each lookup pairs the name
        // with that exact class. CloseAgreementEvent is also handled by PersonalFragment,
        // LoginFragment, AgreePrivacyFragment, VIPGoodsFragment and StartActivity.
        putIndex(new SimpleSubscriberInfo(DictActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCourseBookClick", dictevent.CourseBookClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchLimit", SearchLimitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchLimitToBuy", SearchLimitToBuyEvent.class, ThreadMode.MAIN),
                //支付成功
                new SubscriberMethodInfo("onPaySuccess", payevent.PaySuccessEvent.class, ThreadMode.MAIN),
                //刷新图书成功
                new SubscriberMethodInfo("onRefreshBookOver", dictevent.RefreshBookOverEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTimesClick", dictevent.TimesClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFontSizeClick", dictevent.FontSizeClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBuyClick", dictevent.BuyClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPrivacyClick", AgreementEvents.CloseAgreementEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPrivacyClick", dictevent.PrivacyClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHelpClick", dictevent.HelpClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAboutClick", dictevent.AboutClickEvent.class, ThreadMode.MAIN),
                //收藏条目被点击
                new SubscriberMethodInfo("onFavDetail", dictevent.FavDetailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFavDetail", RecordDetailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFavClick", dictevent.FavClickEvent.class, ThreadMode.MAIN),
                //个人设置被点击
                new SubscriberMethodInfo("onPersonalClick", PersonalClickEvent.class, ThreadMode.MAIN),
                //跳转至搜索界面
                new SubscriberMethodInfo("openSearchFragment", OpenSearchEvent.class, ThreadMode.MAIN),
                //跳转至词典详情
                new SubscriberMethodInfo("openInterpretFragment", dictevent.OpenInterpretEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onInterpretTitleClick", InterpretTitleClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSizeChange", SizeChangeEvent.class, ThreadMode.MAIN),
        }));

        // FavChangeEvent and DictInitFailEvent appear only in this entry. onHighlight here takes
        // courseevent.DictHighlightEvent, a different type from the courseevent.HighlightEvent
        // that ClassroomFragment and the course detail fragments handle under the same method
        // name.
        putIndex(new SimpleSubscriberInfo(DictMainFragment.class, true, new SubscriberMethodInfo[] {
                //收藏发生变化
                new SubscriberMethodInfo("onFavChange", dictevent.FavChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDictInitFail", dictevent.DictInitFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHighlight", courseevent.DictHighlightEvent.class, ThreadMode.MAIN),
        }));

        // SearchFinishEvent is shared with DictSearchAdvFragment and RefreshBookOverEvent with
        // DictActivity. A single search result or book refresh therefore reaches each of these
        // that is registered, all on the main thread.
        putIndex(new SimpleSubscriberInfo(DictSearchFragment.class, true, new SubscriberMethodInfo[] {
                //搜索完毕
                new SubscriberMethodInfo("onSearchFinish", dictevent.SearchFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onInterpretReturn", dictevent.InterpretReturnEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRefreshBookOver", dictevent.RefreshBookOverEvent.class, ThreadMode.MAIN),
        }));

        // ScrollToTopEvent has no other subscriber in this table.
        putIndex(new SimpleSubscriberInfo(DictInterpretContentFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onScrollToTop", dictevent.ScrollToTopEvent.class, ThreadMode.MAIN),
        }));

        // TitleUpdateEvent, JumpWordEvent and PopWordEvent appear nowhere else in the table, and
        // each is delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(DictInterpretFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onTitleUpdate", dictevent.TitleUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onJumpWord", dictevent.JumpWordEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPopWord", dictevent.PopWordEvent.class, ThreadMode.MAIN),
        }));

        // FilterItemClickEvent is written with its full recyclerview.viewholder package because it
        // is not imported above. LessonDownloadOkEvent is shared with PDFVideoActivity,
        // MultimediaService and PlaylistFragment, and BookDownloadEvent with PlaylistFragment.
        putIndex(new SimpleSubscriberInfo(SpecialDetailFragment.class, true, new SubscriberMethodInfo[] {
                //过滤条目被点击
                new SubscriberMethodInfo("onFilterItemClick", com.bravano.vvportal.recyclerview.viewholder.FilterItemClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLessonDownloadOK", LessonDownloadOkEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBookDownloadEvent", downloadevent.BookDownloadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLessonPlayStart", com.bravano.vvportal.multimedia.playback.LessonPlayStartEvent.class, ThreadMode.MAIN),
        }));

        // Of the four event types here, only NotifyLoginEvent is shared. A login notification also
        // reaches BookStoreActivity, MultimediaService, RechargeFragment and the other classes
        // that list it.
        putIndex(new SimpleSubscriberInfo(WelcomeActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onAPClose", APCloseEvent.class, ThreadMode.MAIN),
                //开启ar主界面
                new SubscriberMethodInfo("onARMainEvent", appevent.ARMainEvent.class, ThreadMode.MAIN),
                //登录完成
                new SubscriberMethodInfo("onNotifyLogin", mediaevent.NotifyLoginEvent.class, ThreadMode.MAIN),
                //ar扫描
                new SubscriberMethodInfo("onARScanEvent", appevent.ARScanEvent.class, ThreadMode.MAIN),
        }));

        // Two different viewer-exit types are handled: QuitViewerEvent by onQuitViewer and
        // appevent.CourseViewerQuitEvent by onCourseViewerQuit. A class that must react to either
        // kind needs both entries. handleReturnData takes dataevent.ReturnDataEvent, which no
        // other class here subscribes to.
        putIndex(new SimpleSubscriberInfo(BookshelfFragment.class, true, new SubscriberMethodInfo[] {
                //zip下载异常
                new SubscriberMethodInfo("onBookZipError", downloadevent.BookZipErrorEvent.class, ThreadMode.MAIN),
                //从阅读器退出
                new SubscriberMethodInfo("onQuitViewer", QuitViewerEvent.class, ThreadMode.MAIN),
                //从阅读器退出
                new SubscriberMethodInfo("onCourseViewerQuit", appevent.CourseViewerQuitEvent.class, ThreadMode.MAIN),
                //改变学习状态
                new SubscriberMethodInfo("onLearnStateChange", appevent.LearnStatusChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleReturnData", dataevent.ReturnDataEvent.class, ThreadMode.MAIN),
        }));

        // openVipCenterEvent is overloaded for vipevent.OpenVipCenterEvent and the vip package's
        // OpenVipCardEvent, one declared method per type. onPaySuccess here takes
        // payevent.RechargePaySuccessEvent, not PaySuccessEvent. It shares that type and
        // GetRechargeCoinEvent with RechargeFragment, GetMessageEvent with
        // PersonalMessageFragment, and the two baby events with BabyInfoFragment.
        putIndex(new SimpleSubscriberInfo(PersonalFragment.class, true, new SubscriberMethodInfo[] {
                //用户注销成功
                new SubscriberMethodInfo("onUserCancelSuccess", userevent.UserCancelSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChildReturnClick", ChildReturnClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseAgreement", AgreementEvents.CloseAgreementEvent.class, ThreadMode.MAIN),
                //获取宝贝信息
                new SubscriberMethodInfo("onGetBabyInfo", babyevent.GetBabyInfoEvent.class, ThreadMode.MAIN),
                //需更新宝贝信息
                new SubscriberMethodInfo("onBabyInfoChangeEvent", babyevent.BabyInfoChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openVipCenterEvent", vipevent.OpenVipCenterEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openVipCenterEvent", com.bravano.vvportal.vip.OpenVipCardEvent.class, ThreadMode.MAIN),
                //支付成功
                new SubscriberMethodInfo("onPaySuccess", payevent.RechargePaySuccessEvent.class, ThreadMode.MAIN),
                //拉取消息
                new SubscriberMethodInfo("onGetMessage", GetMessageEvent.class, ThreadMode.MAIN),
                //用户注销点击
                new SubscriberMethodInfo("onSettingUserCancelClick", userevent.UserCancelClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetRechargeCoin", com.bravano.vvportal.recharge.GetRechargeCoinEvent.class, ThreadMode.MAIN),
        }));

        // Uses the same handler name for GetMessageEvent as PersonalFragment, so both receive each
        // post while registered. The array is laid out differently but builds the same kind of
        // one-element table.
        putIndex(new SimpleSubscriberInfo(PersonalMessageFragment.class, true,
                new SubscriberMethodInfo[]{
                        //拉取消息
                        new SubscriberMethodInfo("onGetMessage", GetMessageEvent.class, ThreadMode.MAIN),
                }));

        // onMarsRecordSuccess has no ThreadMode and runs on the posting thread, as it does in
        // MultimediaService, CourseDetailFragment and CourseDetailMenuFragment. The classroom data
        // and highlight handlers are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(ClassroomFragment.class, true, new SubscriberMethodInfo[] {
                //请求我的教室后回调
                new SubscriberMethodInfo("onClassroomDataEvent", appevent.ClassroomDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHighlight", courseevent.HighlightEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMarsRecordSuccess", appevent.MarsRecordSuccessEvent.class),
        }));

        // payevent.PaySuccessEvent is also listed for DictActivity, CourseContentFragment (as
        // onViewerPay), BookInfoFragment, CourseSelectFragment, CourseSelectPageFragment and
        // MicroLibActivity. One successful payment post reaches every registered one of them.
        putIndex(new SimpleSubscriberInfo(PurchaseFragment.class, true, new SubscriberMethodInfo[] {
                //从阅读器退出
                new SubscriberMethodInfo("onQuitViewer", QuitViewerEvent.class, ThreadMode.MAIN),
                //支付成功
                new SubscriberMethodInfo("onPaySuccess", payevent.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // FavDeleteClickEvent is written with its full dict.fav package name and has no other
        // subscriber in the table.
        putIndex(new SimpleSubscriberInfo(DictFavContentFragment.class, true, new SubscriberMethodInfo[] {
                //删除条目
                new SubscriberMethodInfo("onDelClick", com.bravano.vvportal.dict.fav.FavDeleteClickEvent.class, ThreadMode.MAIN),
        }));

        // CollChangeEvent has this single subscriber, delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(BookcaseFragment.class, true, new SubscriberMethodInfo[] {
                //改变收藏状态
                new SubscriberMethodInfo("onCollChange", appevent.CollChangeEvent.class, ThreadMode.MAIN),
        }));

        // GetBookInfoEvent is shared with CourseSelectFragment, both as onGetBookInfo.
        // CourseDetailMenuFragment uses the same method name for the different type
        // appevent.CourseBookInfoEvent. GetExpandTemplateEvent and RemoteDataFinishEvent are
        // listed only here.
        putIndex(new SimpleSubscriberInfo(CourseContentFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onViewerPay", payevent.PaySuccessEvent.class, ThreadMode.MAIN),
                //获取书籍的信息成功
                new SubscriberMethodInfo("onGetBookInfo", GetBookInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetExpandTemplate", GetExpandTemplateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRemoteDataFinish", RemoteDataFinishEvent.class, ThreadMode.MAIN),
        }));

        // GetCodeResponseEvent, BindPNResponseEvent and VerifyResponseEvent each have this
        // fragment as their only subscriber in the table, all on the main thread.
        putIndex(new SimpleSubscriberInfo(RegisterOneFragment.class, true, new SubscriberMethodInfo[] {
                //获取验证码
                new SubscriberMethodInfo("onGetCodeResponse", loginevent.GetCodeResponseEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBindPNResponse", loginevent.BindPNResponseEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onVerifyResponse", loginevent.VerifyResponseEvent.class, ThreadMode.MAIN),
        }));

        // Shares SearchFinishEvent with DictSearchFragment, so both search views receive the same
        // post. ShowAdvSearchEvent is listed only here.
        putIndex(new SimpleSubscriberInfo(DictSearchAdvFragment.class, true, new SubscriberMethodInfo[] {
                //搜索完毕
                new SubscriberMethodInfo("onSearchFinish", dictevent.SearchFinishEvent.class, ThreadMode.MAIN),
                //显示高级搜索界面
                new SubscriberMethodInfo("onShowAdvSearch", dictevent.ShowAdvSearchEvent.class, ThreadMode.MAIN),
        }));

        // SearchMoreClickEvent from search.view is also listed for MicroLibGroupDetailFragment and
        // ViewerSearchFragment, so one post reaches each registered one of the three. The
        // switch-page and item-history events belong to this class alone.
        putIndex(new SimpleSubscriberInfo(MicroLibSearchFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSearchMoreClick", com.bravano.vvportal.search.view.SearchMoreClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchPageDoSearch", com.bravano.vvportal.microlib.search.SwitchPageSearchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRefreshItemHistory", microlibevent.RefreshItemHistoryEvent.class, ThreadMode.MAIN),
        }));

        // ItemFavEvent also goes to MicroLibItemDetailFragment, both times as onItemFavEvent.
        putIndex(new SimpleSubscriberInfo(FavoriteFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onItemFavEvent", microlibevent.ItemFavEvent.class, ThreadMode.MAIN),
        }));

        // The same rules apply to a service as to activities and fragments: the bus keys on the
        // registered object's class. onMarsRecordSuccess has no ThreadMode and runs on the posting
        // thread; the rest run on the main thread. SpeedUpdateEvent is also handled by
        // MultimediaVideoFragment and MultimediaActivity, and LoginCancelEvent by
        // CourseClassroomRegFragment.
        putIndex(new SimpleSubscriberInfo(MultimediaService.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onNotifyLogin", mediaevent.NotifyLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogout", mediaevent.NotifyLogoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyBuy", mediaevent.NotifyBuyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("loginCancel", LoginCancelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLessonDownloadOK", LessonDownloadOkEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPlayNextEvent", mediaevent.PlayNextEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSpeedUpdate", mediaevent.SpeedUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMarsRecordSuccess", appevent.MarsRecordSuccessEvent.class),
        }));

        // Twenty main-thread handlers for input hiding, the agreement, the login, third-party
        // login, register-step and close events. Several types are shared: LoginResponseEvent with
        // RegisterTwoFragment, BabyInitEvent with BasePortalActivity, and CloseAgreementEvent with
        // five other classes. ShowAgreementEvent is subscribed only here.
        putIndex(new SimpleSubscriberInfo(LoginFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onHideInput", loginevent.HideInputEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowAgreement", AgreementEvents.ShowAgreementEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseAgreement", AgreementEvents.CloseAgreementEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLoginResponse", loginevent.LoginResponseEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBabyInit", babyevent.BabyInitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLoginFail", loginevent.LoginFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQQLoginComplete", loginevent.QQLoginCompleteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQQLoginError", loginevent.QQLoginErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQQLoginCancel", loginevent.QQLoginCancelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginSuccess", loginevent.ThirdLoginSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginFail", loginevent.ThirdLoginFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginBindPN", loginevent.ThirdLoginBindPNEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginKickMember", loginevent.ThirdLoginKickMemberEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginSetBtn", loginevent.ThirdLoginSetBtnEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRegisterOneSuccess", loginevent.RegisterOneSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRegisterTwoSuccess", loginevent.RegisterTwoSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseLogin", loginevent.CloseLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseRegisterOne", loginevent.CloseRegisterOneEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseRegisterTwo", loginevent.CloseRegisterTwoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseRegisterResult", loginevent.CloseRegisterResultEvent.class, ThreadMode.MAIN),
        }));

        // ChangePWDResponseEvent is also handled by ChangePasswordFragment, so one response
        // reaches both when both are registered. LoginResponseEvent is shared with LoginFragment.
        putIndex(new SimpleSubscriberInfo(RegisterTwoFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onLoginResponse", loginevent.LoginResponseEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChangePWDResponse", loginevent.ChangePWDResponseEvent.class, ThreadMode.MAIN),
        }));

        // Its single entry mirrors one of RegisterTwoFragment's, under the same method name.
        putIndex(new SimpleSubscriberInfo(ChangePasswordFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onChangePWDResponse", loginevent.ChangePWDResponseEvent.class, ThreadMode.MAIN),
        }));

        // ServerDataEvent is listed only here. QuitViewerEvent is the viewer-exit event shared
        // with several other classes.
        putIndex(new SimpleSubscriberInfo(RemoteDataFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuitViewer", QuitViewerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetDataFromServer", ServerDataEvent.class, ThreadMode.MAIN),
        }));

        // onPlayLesson and onChangeRichUrl both take mediaevent.PlayLessonEvent, so each post of
        // that event invokes both methods on this fragment. Both have the default priority, so
        // neither is guaranteed to run first. MultimediaMainFragment also has onChangeRichUrl for
        // that type, and setCourseName for CourseNameEvent.
        putIndex(new SimpleSubscriberInfo(MultimediaVideoFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPlayLesson", mediaevent.PlayLessonEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChangeRichUrl", mediaevent.PlayLessonEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("setCourseName", mediaevent.CourseNameEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSpeedUpdate", mediaevent.SpeedUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSpeedClose", SpeedCloseEvent.class, ThreadMode.MAIN),
        }));

        // ServiceConnectedEvent and ServiceDisconnectedEvent are also handled by
        // bookdetail.BookDetailFragment. BookChangeEvent and RefreshViewEvent are listed only
        // here.
        putIndex(new SimpleSubscriberInfo(MultimediaCtlFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onBookChange", mediaevent.BookChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onServiceConnected", ServiceConnectedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onServiceDisconnected", ServiceDisconnectedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("refreshView", RefreshViewEvent.class, ThreadMode.MAIN),
        }));

        // ChangeCoverEvent is unique to this entry. The other two entries mirror handlers in
        // MultimediaVideoFragment, so the same PlayLessonEvent and CourseNameEvent posts reach
        // both fragments.
        putIndex(new SimpleSubscriberInfo(MultimediaMainFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onChangeRichUrl", mediaevent.PlayLessonEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChangeCover", mediaevent.ChangeCoverEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("setCourseName", mediaevent.CourseNameEvent.class, ThreadMode.MAIN),
        }));

        // onRecordPullSuccess omits a ThreadMode and runs on the thread that posted
        // RecordPullSuccessEvent. onSpeedUpdate is delivered on the main thread, as in the other
        // two speed subscribers.
        putIndex(new SimpleSubscriberInfo(MultimediaActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSpeedUpdate", mediaevent.SpeedUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPullSuccessEvent.class),
        }));

        // onWXAuthEvent has no ThreadMode and runs on the posting thread. It is the only
        // WXAuthEvent subscriber in the table. The promo data and checkout handlers run on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(PromoFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDataEvent", PromoDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onWXAuthEvent", WXAuthEvent.class),
                new SubscriberMethodInfo("onCheckoutEvent", appevent.CheckoutEvent.class, ThreadMode.MAIN),
        }));

        // bookdetail.BookInfoFragment is referenced by its package name rather than imported.
        // StopVideoEvent maps to shouldStopVideoAndRemoveView and appears only here.
        putIndex(new SimpleSubscriberInfo(bookdetail.BookInfoFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuitViewer", QuitViewerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", payevent.PaySuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("shouldStopVideoAndRemoveView", StopVideoEvent.class, ThreadMode.MAIN),
        }));

        // Its onPaySuccess takes vipevent.VipPaySuccessEvent, the type VIPFragment also handles,
        // not payevent.PaySuccessEvent. PayGetBookSuccessEvent is shared with
        // GetBookDialogFragment. QuitViewerEvent is handled here under the name handleQuitViewer.
        putIndex(new SimpleSubscriberInfo(bookdetail.BookDetailFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPaySuccess", vipevent.VipPaySuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPayGetBookSuccessEvent", PayGetBookSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBookDetailSuccess", appevent.BookDetailSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleQuitViewer", QuitViewerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onServiceConnected", ServiceConnectedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onServiceDisconnected", ServiceDisconnectedEvent.class, ThreadMode.MAIN),
        }));

        // Six main-thread handlers. RechargePaySuccessEvent and GetRechargeCoinEvent also reach
        // PersonalFragment under the same method names. OrderInfoSuccessEvent, PayFailEvent and
        // RechargeCoinClickEvent are subscribed only here.
        putIndex(new SimpleSubscriberInfo(RechargeFragment.class, true, new SubscriberMethodInfo[] {
                //请求获取预下单的结果
                new SubscriberMethodInfo("onOrderInfoSuccess", payevent.OrderInfoSuccessEvent.class, ThreadMode.MAIN),
                //支付成功
                new SubscriberMethodInfo("onPaySuccess", payevent.RechargePaySuccessEvent.class, ThreadMode.MAIN),
                //支付失败
                new SubscriberMethodInfo("onPayFail", payevent.PayFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetRechargeCoin", com.bravano.vvportal.recharge.GetRechargeCoinEvent.class, ThreadMode.MAIN),
                //点击兑换
                new SubscriberMethodInfo("onRechargeCoinClick", com.bravano.vvportal.recharge.RechargeCoinClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", mediaevent.NotifyLoginEvent.class, ThreadMode.MAIN),
        }));

        // One of six classes that subscribe to AgreementEvents.CloseAgreementEvent, together with
        // DictActivity, PersonalFragment, LoginFragment, VIPGoodsFragment and StartActivity. The
        // event is a member type of the imported AgreementEvents.
        putIndex(new SimpleSubscriberInfo(AgreePrivacyFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCloseAgreement", AgreementEvents.CloseAgreementEvent.class, ThreadMode.MAIN),
        }));

        // CloseGoodsFragmentEvent and CloseVIPRecordEvent are subscribed only here.
        // VipPaySuccessEvent is shared with bookdetail.BookDetailFragment.
        putIndex(new SimpleSubscriberInfo(VIPFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("closeGoodsFragment", vipevent.CloseGoodsFragmentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("closeVIPRecord", com.bravano.vvportal.vip.CloseVIPRecordEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", vipevent.VipPaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // Its only handler is the shared CloseAgreementEvent subscription.
        putIndex(new SimpleSubscriberInfo(VIPGoodsFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCloseAgreement", AgreementEvents.CloseAgreementEvent.class, ThreadMode.MAIN),
        }));

        // RemoveAllCtlEvent is also handled by MainContentActivity, under the same method name
        // removeAllCtl.
        putIndex(new SimpleSubscriberInfo(BrowserActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("removeAllCtl", mediaevent.RemoveAllCtlEvent.class, ThreadMode.MAIN),
        }));

        // onShareNoteInLifeEvent is overloaded for ShareNoteInLifeEvent and
        // ShareNoteInLifeAltEvent, so the activity needs both signatures. onRecordPullSuccess is
        // the only handler here without a ThreadMode and runs on the posting thread.
        // CancelEditNoteEvent and FinishNoteEvent are also handled by EPubXPageFragment, and
        // SwitchFontEvent by EPubMenuFragment and FontPageFragment, so each such post reaches the
        // activity and those fragments.
        putIndex(new SimpleSubscriberInfo(EPubXActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPullSuccessEvent.class),
                new SubscriberMethodInfo("onComputeEvent", epubevent.ComputeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageEvent", epubevent.PageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnSearchPage", TurnSearchPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnChapterEvent", TurnChapterEvent.class, ThreadMode.MAIN),
                //【工具栏】隐藏
                new SubscriberMethodInfo("onHideToolBarEvent", epubevent.HideToolBarEvent.class, ThreadMode.MAIN),
                //【字号】改变字号
                new SubscriberMethodInfo("onSwitchFontEvent", SwitchFontEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowAltDataEvent", epubevent.ShowAltDataEvent.class, ThreadMode.MAIN),
                //【笔记】编辑笔记
                new SubscriberMethodInfo("onShowEditNoteEvent", epubevent.ShowEditNoteEvent.class, ThreadMode.MAIN),
                //【笔记】跳页
                new SubscriberMethodInfo("onJumpNoteEvent", epubevent.JumpNoteEvent.class, ThreadMode.MAIN),
                //取消编辑笔记
                new SubscriberMethodInfo("onCancelEditNoteEvent", epubevent.CancelEditNoteEvent.class, ThreadMode.MAIN),
                //保存笔记
                new SubscriberMethodInfo("onSaveNoteEvent", epubevent.SaveNoteEvent.class, ThreadMode.MAIN),
                //完成笔记
                new SubscriberMethodInfo("onFinishNoteEvent", epubevent.FinishNoteEvent.class, ThreadMode.MAIN),
                //复制笔记
                new SubscriberMethodInfo("onCopyNoteEvent", epubevent.CopyNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareNoteEvent", epubevent.ShareNoteEvent.class, ThreadMode.MAIN),
                //取消分享笔记
                new SubscriberMethodInfo("onCancelShareNoteEvent", epubevent.CancelShareNoteEvent.class, ThreadMode.MAIN),
                //分享到好友
                new SubscriberMethodInfo("onShareNoteInFriendEvent", ShareNoteInFriendEvent.class, ThreadMode.MAIN),
                //生活圈
                new SubscriberMethodInfo("onShareNoteInLifeEvent", epubevent.ShareNoteInLifeEvent.class, ThreadMode.MAIN),
                //生活圈
                new SubscriberMethodInfo("onShareNoteInLifeEvent", epubevent.ShareNoteInLifeAltEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchMenuItemEvent", epubevent.SwitchMenuItemEvent.class, ThreadMode.MAIN),
                //显示webpage
                new SubscriberMethodInfo("onShowWebPageEvent", epubevent.ShowWebPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchProgressDialogEvent", epubevent.SwitchProgressDialogEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRenditionPageChange", epubevent.RenditionPageChangeEvent.class, ThreadMode.MAIN),
        }));

        // epubmenu.EPubMenuFragment comes from a package not imported above. SwitchMenuStatusEvent
        // is listed only here, while SwitchFontEvent has three subscribers.
        putIndex(new SimpleSubscriberInfo(epubmenu.EPubMenuFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSwitchMenuStatusEvent", epubevent.SwitchMenuStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchFontEvent", SwitchFontEvent.class, ThreadMode.MAIN),
        }));

        // DeleteNoteEvent is shared with NoteListFragment. CancelEditNoteEvent and FinishNoteEvent
        // are shared with EPubXActivity, so one post of either reaches both objects. The
        // turn-page, volume, search-highlight and audio events are subscribed only here.
        putIndex(new SimpleSubscriberInfo(EPubXPageFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onActivityEvent", epubevent.ActivityEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnPageEvent", epubevent.TurnPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onVolumeTurnPageEvent", epubevent.VolumeTurnPageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShowBookPageEvent", epubevent.ShowBookPageEvent.class, ThreadMode.MAIN),
                //清除高亮
                new SubscriberMethodInfo("clearSearchHighLight", epubevent.ClearSearchHighLightEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSwitchTurnPageKind", epubevent.SwitchTurnPageKindEvent.class, ThreadMode.MAIN),
                //切换音乐、视频状态
                new SubscriberMethodInfo("onSwitchWebviewAudioEvent", SwitchWebviewAudioEvent.class, ThreadMode.MAIN),
                //删除笔记
                new SubscriberMethodInfo("onDeleteNoteEvent", epubevent.DeleteNoteEvent.class, ThreadMode.MAIN),
                //取消编辑笔记
                new SubscriberMethodInfo("onCancelEditNoteEvent", epubevent.CancelEditNoteEvent.class, ThreadMode.MAIN),
                //完成笔记
                new SubscriberMethodInfo("onFinishNoteEvent", epubevent.FinishNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSyncBookNoteEvent", SyncBookNoteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHideActionModeEvent", epubevent.HideActionModeEvent.class, ThreadMode.MAIN),
                //【更新】笔记菜单栏
                new SubscriberMethodInfo("onNoteMenuClickedEvent", epubevent.NoteMenuClickedEvent.class, ThreadMode.MAIN),
        }));

        // Referenced by its full epubx.menu package name. Its one handler shares DeleteNoteEvent
        // with EPubXPageFragment.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.epubx.menu.NoteListFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDeleteNoteEvent", epubevent.DeleteNoteEvent.class, ThreadMode.MAIN),
        }));

        // epubevent.SearchCompleteEvent is a different type from the dictevent.SearchFinishEvent
        // used by the dictionary search views. Only this class subscribes to it.
        putIndex(new SimpleSubscriberInfo(EPubXSearchFragment.class, true, new SubscriberMethodInfo[] {
                //搜索完成
                new SubscriberMethodInfo("onSearchComplete", epubevent.SearchCompleteEvent.class, ThreadMode.MAIN),
        }));

        // onDownloadStartClick and onDownloadStopClick both take epubevent.DownloadClickEvent, so
        // each post of it calls both methods on this fragment with the same event object.
        // DownloadUpdateEvent and UpdateDownloadProgressEvent are separate types with separate
        // handlers.
        putIndex(new SimpleSubscriberInfo(FontPageFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSwitchFontEvent", SwitchFontEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownloadUpdateEvent", epubevent.DownloadUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownloadStartClick", epubevent.DownloadClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownloadStopClick", epubevent.DownloadClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUpdateDownloadProgressEvent", UpdateDownloadProgressEvent.class, ThreadMode.MAIN),
        }));

        // onJoinSuccess here takes courseevent.ClassroomJoinSuccessEvent, while
        // BasePortalActivity's onJoinSuccess takes appevent.JoinSuccessEvent, so the shared name
        // does not link the two. NotifyLoginEvent and LoginCancelEvent are shared with
        // MultimediaService.
        putIndex(new SimpleSubscriberInfo(CourseClassroomRegFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onClassroomInfoGet", courseevent.ClassroomInfoGetEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", mediaevent.NotifyLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("loginCancel", LoginCancelEvent.class, ThreadMode.MAIN),
                //加入班级成功
                new SubscriberMethodInfo("onJoinSuccess", ClassroomJoinSuccessEvent.class, ThreadMode.MAIN),
        }));

        // onCourseExamContent, onRecordPullSuccess and onMarsRecordSuccess omit a ThreadMode and
        // run on the posting thread; the rest are delivered on the main thread.
        // ClassroomChosenEvent is also handled by CourseDetailIntroFragment and
        // CourseDetailMenuFragment (as onClassroomChoosed there), so choosing a classroom notifies
        // each of the three that is registered.
        putIndex(new SimpleSubscriberInfo(CourseDetailFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCourseExamContent", appevent.CourseExamContentEvent.class),
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPullSuccessEvent.class),
                new SubscriberMethodInfo("scrollHead", courseevent.ScrollHeadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHighlight", courseevent.HighlightEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMarsRecordSuccess", appevent.MarsRecordSuccessEvent.class),
                //选择班级
                new SubscriberMethodInfo("onClassroomChosen", courseevent.ClassroomChosenEvent.class, ThreadMode.MAIN),
        }));

        // ExamExitEvent is shared with CourseSelectFragment and CourseSelectPageFragment.
        // ClassroomConfirmedEvent is shared with CourseDetailMenuFragment.
        putIndex(new SimpleSubscriberInfo(CourseDetailIntroFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onExamExit", appevent.ExamExitEvent.class, ThreadMode.MAIN),
                //班级选择成功，回调
                new SubscriberMethodInfo("onClassroomChoosed", courseevent.ClassroomChosenEvent.class, ThreadMode.MAIN),
                //班级点击确定，回调
                new SubscriberMethodInfo("onClassroomConfirmed", courseevent.ClassroomConfirmedEvent.class, ThreadMode.MAIN),
        }));

        // onRefreshPreMaterial, onRecordPullSuccess and onMarsRecordSuccess have no ThreadMode and
        // run on the posting thread. Its onGetBookInfo takes appevent.CourseBookInfoEvent, unlike
        // the GetBookInfoEvent handlers of that name elsewhere. NewDataEvent is listed only here.
        putIndex(new SimpleSubscriberInfo(CourseDetailMenuFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onRefreshPreMaterial", RefreshPreMaterialEvent.class),
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPullSuccessEvent.class),
                new SubscriberMethodInfo("onHighlight", courseevent.HighlightEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMarsRecordSuccess", appevent.MarsRecordSuccessEvent.class),
                new SubscriberMethodInfo("onGetBookInfo", appevent.CourseBookInfoEvent.class, ThreadMode.MAIN),
                //选择班级
                new SubscriberMethodInfo("onClassroomChoosed", courseevent.ClassroomChosenEvent.class, ThreadMode.MAIN),
                //班级点击确定
                new SubscriberMethodInfo("onClassroomConfirmed", courseevent.ClassroomConfirmedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNewDataEvent", courseevent.NewDataEvent.class, ThreadMode.MAIN),
        }));

        // None of these four courseevent types is subscribed by another class in the table, and
        // each is delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(CourseCardActivity.class, true, new SubscriberMethodInfo[] {
                //收藏状态
                new SubscriberMethodInfo("onCheckFavStatus", courseevent.CheckFavStatusEvent.class, ThreadMode.MAIN),
                //异常
                new SubscriberMethodInfo("onShowErrToast", courseevent.ShowErrToastEvent.class, ThreadMode.MAIN),
                //删除收藏点击
                new SubscriberMethodInfo("onDelCollectEvent", courseevent.DelCollectEvent.class, ThreadMode.MAIN),
                //收藏点击
                new SubscriberMethodInfo("onSaveCollectEvent", courseevent.SaveCollectEvent.class, ThreadMode.MAIN),
        }));

        // Handles three share outcomes that ShareDialogFragment also handles. ShareDialogFragment
        // also takes ShareFailEvent, which is not listed here.
        putIndex(new SimpleSubscriberInfo(CourseCardFinishFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onShareUrlSuccess", shareevent.ShareUrlSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareUrlFail", shareevent.ShareUrlFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareSuccess", shareevent.ShareSuccessEvent.class, ThreadMode.MAIN),
        }));

        // CardButtonClickEvent is written with its full course.ui.card package name, while
        // WebPageStateChangeEvent is imported from courseevent. onContentReady here takes
        // CardContentReadyEvent; CoursePPTContentFragment's onContentReady takes
        // PPTContentReadyEvent.
        putIndex(new SimpleSubscriberInfo(CourseCardFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onContentReady", courseevent.CardContentReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageSelect", courseevent.CardPageSelectEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onWebPageStateChange", WebPageStateChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTurnClick", courseevent.TurnClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBtnClick", com.bravano.vvportal.course.ui.card.CardButtonClickEvent.class, ThreadMode.MAIN),
        }));

        // PPTMenuClickEvent has this one subscriber in the table.
        putIndex(new SimpleSubscriberInfo(CoursePPTActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPPTMenuClick", courseevent.PPTMenuClickEvent.class, ThreadMode.MAIN),
        }));

        // Paint, undo, redo, clean and the two readiness events each have their own type and
        // handler. All are delivered on the main thread, and no other class here shares them.
        putIndex(new SimpleSubscriberInfo(CoursePPTContentFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDrawingReady", courseevent.DrawingReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onContentReady", courseevent.PPTContentReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaintClick", courseevent.PaintClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUndo", courseevent.UndoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRedo", courseevent.RedoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onClean", courseevent.CleanEvent.class, ThreadMode.MAIN),
        }));

        // onRecordPullSuccess and onRecordPullFail omit a ThreadMode and run on the posting
        // thread; every other handler here is main-thread. RecordPullFailEvent is listed only for
        // this class.
        putIndex(new SimpleSubscriberInfo(CourseSelectFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onRecordPullSuccess", RecordPullSuccessEvent.class),
                //提取数据失败
                new SubscriberMethodInfo("onRecordPullFail", appevent.RecordPullFailEvent.class),
                new SubscriberMethodInfo("onExamExit", appevent.ExamExitEvent.class, ThreadMode.MAIN),
                //支付成功
                new SubscriberMethodInfo("onPaySuccess", payevent.PaySuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", mediaevent.NotifyLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBookInfo", GetBookInfoEvent.class, ThreadMode.MAIN),
                //点击返回按钮
                new SubscriberMethodInfo("onCourseMenuReturnClick", courseevent.CourseMenuReturnClickEvent.class, ThreadMode.MAIN),
                //点击单元或课程
                new SubscriberMethodInfo("onSelectUnitClick", courseevent.SelectUnitClickEvent.class, ThreadMode.MAIN),
                //跳转下一课
                new SubscriberMethodInfo("onOpenNextLesson", courseevent.OpenNextLessonEvent.class, ThreadMode.MAIN),
                //打开卡片
                new SubscriberMethodInfo("onOpenCardAct", courseevent.OpenCardActEvent.class, ThreadMode.MAIN),
                //点击继续学习
                new SubscriberMethodInfo("onContinueClickEvent", appevent.ContinueClickEvent.class, ThreadMode.MAIN),
        }));

        // Shares ExamExitEvent, PaySuccessEvent and NotifyLoginEvent with CourseSelectFragment, so
        // those posts reach both fragments. StarDataReadyEvent, CCAFinishEvent and
        // FetchFirstViewPositionEvent are subscribed only here.
        putIndex(new SimpleSubscriberInfo(CourseSelectPageFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onStarDataReady", courseevent.StarDataReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onExamExit", appevent.ExamExitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCCAFinish", courseevent.CCAFinishEvent.class, ThreadMode.MAIN),
                //支付成功
                new SubscriberMethodInfo("onPaySuccess", payevent.PaySuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotifyLogin", mediaevent.NotifyLoginEvent.class, ThreadMode.MAIN),
                //获取第一个合适的页码
                new SubscriberMethodInfo("onFetchFirstViewPosition", courseevent.FetchFirstViewPositionEvent.class, ThreadMode.MAIN),
        }));

        // showPoint is overloaded for ShowPointEvent and ClosePointEvent, so a close-point post
        // calls a method named showPoint; BookSetActivity instead has a separate closePoint.
        // onSearchClick is likewise overloaded for SearchClickEvent and SearchWordClickEvent.
        // WebSwitchMainEvent and WebLoginEvent are shared with BookSetActivity and
        // MainContentActivity.
        putIndex(new SimpleSubscriberInfo(MicroLibActivity.class, true, new SubscriberMethodInfo[] {
                //webview发起切换至首页
                new SubscriberMethodInfo("webSwitchMain", userevent.WebSwitchMainEvent.class, ThreadMode.MAIN),
                //webview发起登录
                new SubscriberMethodInfo("webLogin", userevent.WebLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHotWordEvent", microlibevent.HotWordEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCateItemClick", com.bravano.vvportal.microlib.cate.CateItemClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCateClick", microlibevent.CateClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCateLevelTopListEvent", com.bravano.vvportal.microlib.CateLevelTopListEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchClick", microlibevent.SearchClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchClick", microlibevent.SearchWordClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openItemDetail", microlibevent.OpenItemDetailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", payevent.PaySuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onViewerPay", appevent.ViewerPayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onViewerLogin", ViewerLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onClickDetailSearch", microlibevent.ClickDetailSearchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("openGroupDetail", microlibevent.OpenGroupDetailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.ShowPointEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.ClosePointEvent.class, ThreadMode.MAIN),
        }));

        // catelevel.TopLevelSelectEvent comes from a package not imported above. Both handlers run
        // on the main thread and are subscribed only here.
        putIndex(new SimpleSubscriberInfo(MicroLibCateFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMicroLibCateDataEvent", microlibevent.MicroLibCateDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTopLevelSelect", catelevel.TopLevelSelectEvent.class, ThreadMode.MAIN),
        }));

        // CateItemDataEvent is delivered to onGetData on the main thread and has no other
        // subscriber in the table.
        putIndex(new SimpleSubscriberInfo(MicroLibCateItemFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onGetData", microlibevent.CateItemDataEvent.class, ThreadMode.MAIN),
        }));

        // Four microlibevent types, none shared with another class, all delivered on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(MicroLibPageFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onKeywordReady", microlibevent.KeywordReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchImgViewHolderBind", microlibevent.SearchImgViewHolderBindEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageDataEvent", microlibevent.PageDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPageInfoEvent", microlibevent.PageInfoEvent.class, ThreadMode.MAIN),
        }));

        // GroupDetailDataEvent is subscribed only here. SearchMoreClickEvent is one of three
        // subscriptions to that type.
        putIndex(new SimpleSubscriberInfo(MicroLibGroupDetailFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onGroupDetailData", microlibevent.GroupDetailDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchMoreClick", com.bravano.vvportal.search.view.SearchMoreClickEvent.class, ThreadMode.MAIN),
        }));

        // The handler name is spelled onItemDetalData, and the declared method must use exactly
        // that spelling because lookup is by string. ItemFavEvent is shared with FavoriteFragment.
        putIndex(new SimpleSubscriberInfo(MicroLibItemDetailFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onItemFavEvent", microlibevent.ItemFavEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onItemDetalData", microlibevent.ItemDetailDataEvent.class, ThreadMode.MAIN),
        }));

        // Three of its four event types are written with their full microlib.search package names.
        // ResultReadyEvent comes from microlibevent.
        putIndex(new SimpleSubscriberInfo(MicroLibAdvResultFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSearchPageSelected", com.bravano.vvportal.microlib.search.SearchPageSelectedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDoReqEvent", com.bravano.vvportal.microlib.search.DoRequestEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onResultReady", microlibevent.ResultReadyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("resetResultPageState", com.bravano.vvportal.microlib.search.ResetResultPageEvent.class, ThreadMode.MAIN),
        }));

        // Four examevent types plus the shared CloseAgreementEvent, all on the main thread.
        putIndex(new SimpleSubscriberInfo(StartActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onGoReadComment", examevent.GoReadCommentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGoSimulate", examevent.GoSimulateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGoAct", examevent.GoActEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGoSetting", examevent.GoSettingEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseAgreement", AgreementEvents.CloseAgreementEvent.class, ThreadMode.MAIN),
        }));

        // MailAndTelEvent goes to setMailAndTel and ActivateEvent to onActivateEvent. Both types
        // are imported from appevent and subscribed only here.
        putIndex(new SimpleSubscriberInfo(QRActivateFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("setMailAndTel", MailAndTelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onActivateEvent", ActivateEvent.class, ThreadMode.MAIN),
        }));

        // The only class in the table that handles all four shareevent outcomes, including
        // ShareFailEvent.
        putIndex(new SimpleSubscriberInfo(ShareDialogFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onShareUrlSuccess", shareevent.ShareUrlSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareUrlFail", shareevent.ShareUrlFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareSuccess", shareevent.ShareSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onShareFail", shareevent.ShareFailEvent.class, ThreadMode.MAIN),
        }));

        // SearchResultClickEvent is subscribed only here. The more-click event is shared with the
        // two microlib search-related fragments.
        putIndex(new SimpleSubscriberInfo(ViewerSearchFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSearchResultClick", com.bravano.vvportal.search.view.SearchResultClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchMoreClick", com.bravano.vvportal.search.view.SearchMoreClickEvent.class, ThreadMode.MAIN),
        }));

        // userevent.DatePickedEvent is subscribed by BabyInitFragment, BabyInfoChangeFragment,
        // BabyGRAddFragment and EditInfoFragment, so a picked date reaches every one of them
        // registered when it is posted. CloseErrAlertEvent is shared with BabyInfoChangeFragment.
        putIndex(new SimpleSubscriberInfo(BabyInitFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDatePicked", userevent.DatePickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("closeErrAlert", babyevent.CloseErrAlertEvent.class, ThreadMode.MAIN),
        }));

        // Handles the same two baby events as PersonalFragment, under the same method names.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.BabyInfoFragment.class, true, new SubscriberMethodInfo[] {
                //需更新宝贝信息
                new SubscriberMethodInfo("onBabyInfoChangeEvent", babyevent.BabyInfoChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBabyInfo", babyevent.GetBabyInfoEvent.class, ThreadMode.MAIN),
        }));

        // Its BabyInfoChangeEvent handler is named onChangeEvent, unlike onBabyInfoChangeEvent in
        // PersonalFragment and BabyInfoFragment. NickNameModEvent and GenderPickedEvent are shared
        // with EditInfoFragment. BloodPickedEvent comes from appevent rather than userevent.
        putIndex(new SimpleSubscriberInfo(BabyInfoChangeFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("closeErrAlert", babyevent.CloseErrAlertEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNickNameMod", userevent.NickNameModEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGenderPicked", userevent.GenderPickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDatePicked", userevent.DatePickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBloodPicked", appevent.BloodPickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChangeEvent", babyevent.BabyInfoChangeEvent.class, ThreadMode.MAIN),
        }));

        // Its one entry is another DatePickedEvent subscription.
        putIndex(new SimpleSubscriberInfo(BabyGRAddFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDatePicked", userevent.DatePickedEvent.class, ThreadMode.MAIN),
        }));

        // Five babyevent types, none shared with another class in the table, all on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(BabyGrowthRecordFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onGetLocalData", babyevent.GetLocalDataEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChildHideInput", babyevent.ChildHideInputEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCloseChildFrag", babyevent.CloseChildFragEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSaveGRSuccess", babyevent.SaveGRSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGRAddDateClick", babyevent.GRAddDateClickEvent.class, ThreadMode.MAIN),
        }));

        // ProvincePickedEvent is subscribed only here. The date, gender and nickname events
        // overlap with the baby fragments.
        putIndex(new SimpleSubscriberInfo(EditInfoFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDatePicked", userevent.DatePickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onProvincePicked", userevent.ProvincePickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGenderPicked", userevent.GenderPickedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNickNameMod", userevent.NickNameModEvent.class, ThreadMode.MAIN),
        }));

        // The event type is a member class of LogPushFragment itself, the same class this entry
        // registers.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.LogPushFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onLogPush", com.bravano.vvportal.fragment.LogPushFragment.LogPushEvent.class, ThreadMode.MAIN),
        }));

        // Another QuitViewerEvent subscriber, keyed by its fully qualified class.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.QuitViewerFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onQuitViewer", QuitViewerEvent.class, ThreadMode.MAIN),
        }));

        // NewsPraiseEvent has this single subscriber.
        putIndex(new SimpleSubscriberInfo(NewsFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onNewsPraise", appevent.NewsPraiseEvent.class, ThreadMode.MAIN),
        }));

        // The method name onCavnasserRequest must match the declared method letter for letter. The
        // event type is promoevent.CanvasserRequestEvent.
        putIndex(new SimpleSubscriberInfo(CanvasserFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCavnasserRequest", promoevent.CanvasserRequestEvent.class, ThreadMode.MAIN),
        }));

        // dataevent.DialogDataEvent is distinct from BookshelfFragment's
        // dataevent.ReturnDataEvent. PromoFragment's onDataEvent of the same name takes
        // PromoDataEvent.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.dialog.DataDialogFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onDataEvent", dataevent.DialogDataEvent.class, ThreadMode.MAIN),
        }));

        // Shares both download events with SpecialDetailFragment and adds SetPlaylistPlayingEvent,
        // which only this class subscribes to.
        putIndex(new SimpleSubscriberInfo(playlist.PlaylistFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onSetPlaylistPlaying", mediaevent.SetPlaylistPlayingEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLessonDownloadOK", LessonDownloadOkEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBookDownloadEvent", downloadevent.BookDownloadEvent.class, ThreadMode.MAIN),
        }));

        // PayGetSeriesSuccessEvent also reaches GetBookDialogFragment, and
        // SeriesDetailSuccessEvent is listed only here.
        putIndex(new SimpleSubscriberInfo(SeriesDetailFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onPayGetSeriesSuccess", PayGetSeriesSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSeriesDetailSuccess", SeriesDetailSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onQuitViewer", QuitViewerEvent.class, ThreadMode.MAIN),
        }));

        // onGetBookSuccess is overloaded for PayGetBookSuccessEvent and PayGetSeriesSuccessEvent,
        // so either success ends in a method of that name. GetBookFailEvent is subscribed only
        // here.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.fragment.dialog.GetBookDialogFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onGetBookSuccess", PayGetBookSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBookSuccess", PayGetSeriesSuccessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onGetBookFail", appevent.GetBookFailEvent.class, ThreadMode.MAIN),
        }));

        // FinishOpenBookEvent and FinishNotOpenBookEvent are handled here and in
        // MainContentActivity under identical method names, so each post reaches both when both
        // are registered. LoadingProgressEvent is listed only here.
        putIndex(new SimpleSubscriberInfo(ViewerLoadingActivity.class, true, new SubscriberMethodInfo[] {
                //完成打开of打开书籍
                new SubscriberMethodInfo("finishViewOpenBook", loadingevent.FinishOpenBookEvent.class, ThreadMode.MAIN),
                //完成打开of没打开书籍
                new SubscriberMethodInfo("finishViewNotOpenBook", loadingevent.FinishNotOpenBookEvent.class, ThreadMode.MAIN),
                //更新进度
                new SubscriberMethodInfo("updateProgress", loadingevent.LoadingProgressEvent.class, ThreadMode.MAIN),
        }));

        // The largest table. onOpenStudyRecordPage is overloaded for three event types and
        // onOpenClassroomBook for two, spanning appevent and trainingevent, and onBookItemClick
        // and showPoint are overloaded too. Each overload must be declared separately.
        // onCreateMultiMediaSession lacks a ThreadMode and runs on the posting thread; every other
        // handler here is main-thread.
        putIndex(new SimpleSubscriberInfo(com.bravano.vvportal.activity.MainContentActivity.class, true, new SubscriberMethodInfo[] {
                //清除所有Ctl
                new SubscriberMethodInfo("removeAllCtl", mediaevent.RemoveAllCtlEvent.class, ThreadMode.MAIN),
                //创建播放ctl
                new SubscriberMethodInfo("onCreateMediaCtl", mediaevent.CreateMediaCtlEvent.class, ThreadMode.MAIN),
                //销毁播放ctl
                new SubscriberMethodInfo("onDestroyMediaCtl", mediaevent.DestroyMediaCtlEvent.class, ThreadMode.MAIN),
                //创建播放session和ctl
                new SubscriberMethodInfo("onCreateMultiMediaSession", mediaevent.CreateMultiMediaSessionEvent.class),
                //停止播放service
                new SubscriberMethodInfo("onDestroyMediaSessionAndCTLEvent", mediaevent.DestroyMediaSessionAndCtlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFavCardActivity", appevent.FavCardActivityEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onFavSelectAction", appevent.FavSelectActionEvent.class, ThreadMode.MAIN),
                //是否开启学习记录页面
                new SubscriberMethodInfo("onOpenStudyRecordPage", appevent.OpenStudyRecordPageEvent.class, ThreadMode.MAIN),
                //是否开启学习记录页面
                new SubscriberMethodInfo("onOpenStudyRecordPage", appevent.StudyRecordPageEvent.class, ThreadMode.MAIN),
                //是否开启学习记录页面
                new SubscriberMethodInfo("onOpenStudyRecordPage", trainingevent.TrainingStudyRecordEvent.class, ThreadMode.MAIN),
                //跳课表
                new SubscriberMethodInfo("onOpenClassroomBook", appevent.OpenClassroomBookEvent.class, ThreadMode.MAIN),
                //跳课表
                new SubscriberMethodInfo("onOpenClassroomBook", trainingevent.TrainingClassroomBookEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("addCourseContentFragment", courseevent.AddCourseContentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onClassroomChoose", appevent.ClassroomChooseEvent.class, ThreadMode.MAIN),
                //获取远程图书成功
                new SubscriberMethodInfo("onGetRemoteBookInfo", netevent.RemoteBookInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAddBookDetail", appevent.AddBookDetailEvent.class, ThreadMode.MAIN),
                //专辑更多展开按钮被点击
                new SubscriberMethodInfo("onChannelMoreClick", appevent.ChannelMoreClickEvent.class, ThreadMode.MAIN),
                //系列专栏被点击
                new SubscriberMethodInfo("onSpecialColumnClick", SpecialColumnClickEvent.class, ThreadMode.MAIN),
                //得到跳转的URL，跳转webview
                new SubscriberMethodInfo("onGetWebUrlEntityResponse", appevent.WebUrlEntityResponseEvent.class, ThreadMode.MAIN),
                //图书打开成功
                new SubscriberMethodInfo("finishViewOpenBook", loadingevent.FinishOpenBookEvent.class, ThreadMode.MAIN),
                //图书打开失败
                new SubscriberMethodInfo("finishViewNotOpenBook", loadingevent.FinishNotOpenBookEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChannelSeriesMoreClick", appevent.ChannelSeriesMoreClickEvent.class, ThreadMode.MAIN),
                //系列专栏成员系列被点击
                new SubscriberMethodInfo("onSpecialColumnDetailClick", SpecialColumnDetailClickEvent.class, ThreadMode.MAIN),
                //课程item被点击
                new SubscriberMethodInfo("onCourseItemClick", appevent.CourseItemClickEvent.class, ThreadMode.MAIN),
                //图书被点击
                new SubscriberMethodInfo("onBookItemClick", appevent.BookItemClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBookItemClick", ListBookItemClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDirectJumpEvent", appevent.DirectJumpEvent.class, ThreadMode.MAIN),
                //跳转机构首页
                new SubscriberMethodInfo("addOrgMainPageFragment", appevent.OrgMainPageEvent.class, ThreadMode.MAIN),
                //显示积分
                new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.ShowPointEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("showPoint", com.bravano.vvportal.point.ClosePointEvent.class, ThreadMode.MAIN),
                //下载出错
                new SubscriberMethodInfo("onDownloadErr", downloadevent.DownloadErrEvent.class, ThreadMode.MAIN),
                //webview发起切换至首页
                new SubscriberMethodInfo("webSwitchMain", userevent.WebSwitchMainEvent.class, ThreadMode.MAIN),
                //webview发起登录
                new SubscriberMethodInfo("webLogin", userevent.WebLoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onBabyGRShow", babyevent.BabyGRShowEvent.class, ThreadMode.MAIN),
                //点击宝贝能力
                new SubscriberMethodInfo("onBabyAbilityShow", babyevent.BabyAbilityShowEvent.class, ThreadMode.MAIN),
                //点击训练营详情
                new SubscriberMethodInfo("onTrainingDetailClick", trainingevent.TrainingDetailClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTrainingMoreClick", trainingevent.TrainingMoreClickEvent.class, ThreadMode.MAIN),
                //点击训练营菜单
                new SubscriberMethodInfo("onTrainingMenuClick", trainingevent.TrainingMenuClickEvent.class, ThreadMode.MAIN),
        }));

        // CommitClickEvent is subscribed only here. A new subscriber class needs its own putIndex
        // call in this static block; without one, the bus falls back to reflection for that class.
        putIndex(new SimpleSubscriberInfo(EvaluateFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onCommitClick", appevent.CommitClickEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * Keys the entry by info.getSubscriberClass(), the class given to the SimpleSubscriberInfo
     * constructor. A second call for the same class replaces the first table, because HashMap.put
     * overwrites and does not merge.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this while it collects subscriber methods for a class being registered, once
     * for each class level it walks. A null result tells the bus to scan that class level
     * reflectively for annotated methods.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact Class lookup, so interfaces, superclasses and subclasses of a listed class do not
        // match its entry.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches hand back what the map holds, the stored info on a hit and null otherwise.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
