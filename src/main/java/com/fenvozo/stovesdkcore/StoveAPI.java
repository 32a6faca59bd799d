/*
 * Defines the shared vocabulary for SDK calls: int codes that identify each API request, string
 * keys and values used in request parameters, and int codes that pick a launch UI screen. Nothing
 * here runs; callers and handlers must agree on these exact values, because matching is by value
 * and not by constant name. The request codes form one int space, the launch UI codes another, and
 * several string keys share the same value across groups.
 */
package com.fenvozo.stovesdkcore;

public class StoveAPI {
    // SDK API Code
    public static final int STOVE_API_INITIALIZE    					= 0;			// 스토브 초기화
    public static final int STOVE_API_LOGIN         					= 1;			// 로그인
    public static final int STOVE_API_LOGOUT        					= 2;			// 로그아웃
    public static final int STOVE_API_UNREGISTER    					= 3;			// 스토브 회원 탈퇴
    public static final int STOVE_API_LAUNCHUI      					= 4;			// UI 호출
    public static final int STOVE_API_PURCHASE      					= 5;			// 결제 실행
    public static final int STOVE_API_CONFIGINFO    					= 6;			// 스토브 설정 정보
    public static final int STOVE_API_SET_CHARACTER 					= 7; 			// 캐릭터 설정
    public static final int STOVE_API_GET_PUSHINFO  					= 8; 			// 푸시 정보 조회
    public static final int STOVE_API_SET_PUSHINFO  					= 9; 			// 푸시 정보 설정
    public static final int STOVE_API_GET_GAMEACCESSTOKEN       		= 10; 			// 개발사 토큰 요청
    public static final int STOVE_API_PERMISSION_CHECK  				= 11;			// Permission 체크 요청
    public static final int STOVE_API_HAS_GRANTED_PERMISSION    		= 12;			// 특정 Permission 체크
    public static final int STOVE_API_PERMISSION_CHECK_WITH_NAME		= 13;			// Permission 체크 요청
    /**
     * Value 14 is not assigned in this block, so the request codes jump from 13 to 15.
     */
    public static final int STOVE_API_GET_ITEMLIST  					= 15;			// 상품 정보 요청
    public static final int STOVE_API_GUEST_LOGIN   					= 16;			// 임시 회원 로그인

    public static final int STOVE_API_CLOSE    							= 17;			// 스토브 종료
    public static final int STOVE_API_CHANGE_USER   					= 18;			// 계정 변경

    /**
     * Codes 19 to 28 continue the sequence without gaps and have no inline description here.
     */
    public static final int STOVE_API_RECEIVE_PUSH  					= 19;			// Push 값을 받음
    public static final int STOVE_API_SNS_SHARE      					= 20;
    public static final int STOVE_API_SET_MEMBER_PUSHINFO		    	= 21;
    public static final int STOVE_API_GET_MEMBER_PUSHINFO		    	= 22;
    public static final int STOVE_API_FACEBOOK_FRIEND_LIST   			= 23;
    public static final int STOVE_API_FACEBOOK_INVITE                   = 24;
    public static final int STOVE_API_FACEBOOK_LOGIN_STATE              = 25;
    public static final int STOVE_API_GET_RESOURCE                      = 26;                    // 스토브 리소스 조회
    public static final int STOVE_API_CALL_SCHEME                       = 27;
    public static final int STOVE_API_CALL_WEB_PURCHASE                 = 28;


    /**
     * Lifecycle codes use a separate 999x range, kept apart from the sequential request codes
     * above.
     */
    public static final int STOVE_API_PAUSE			 					= 9991;			// SDK Pause
    public static final int STOVE_API_RESUME			 				= 9992;			// SDK Resume
    public static final int STOVE_API_DESTROY		 					= 9993;			// SDK Destroy

    /**
     * Subscription codes use their own 888x range, distinct from both the sequential and the
     * lifecycle codes.
     */
    public static final int STOVE_API_CANCEL_SUBSCRIBE              	= 8881;			// 정기 결제 백그라운드서비스 종료
    public static final int STOVE_API_GET_SUBSCRIBE                 	= 8882;

    // SDK API KEY
    public static final String COMMUNITY_BOARD_KEY 	                    = "board_key";
    /**
     * From here on these are string keys and values for request parameters; a receiver matches
     * them by exact string value.
     */
    public static final String COMMUNITY_WRITE                          = "write";
    public static final String COMMUNITY_READ                           = "read";
    public static final String COMMUNITY_IS_MINE                        = "is_mine";
    public static final String COMMUNITY_MEDIA                          = "media";
    public static final String COMMUNITY_MEDIA_META_CONTENT             = "meta_content";
    public static final String COMMUNITY_MEDIA_PATH                     = "path";
    public static final String COMMUNITY_MEMBER_NO                      = "member_no";
    /**
     * Same value as PURCHASE_KEY_NICKNAMENO, so the two constants are interchangeable wherever the
     * string is compared.
     */
    public static final String COMMUNITY_NICKNAME_NO                    = "nickname_no";
    public static final String COMMUNITY_EXTENSION                      = "extension";
    /**
     * Readers of this key must use the string exactly as written in the value, since that is what
     * gets compared.
     */
    public static final String COMMUNITY_URL                            = "commnunity_url";
    /**
     * Unlike the keys around it, these two are uppercase values for a close-button position, not
     * keys.
     */
    public static final String COMMUNITY_CLOSE_BUTTON_LEFT              = "LEFT";
    public static final String COMMUNITY_CLOSE_BUTTON_RIGHT             = "RIGHT";
    /**
     * Shares the value "type" with PUSHINFO_TYPE, so if both are put into one map under their
     * keys, the second put overwrites the first.
     */
    public static final String COMMUNITY_MEDIA_TYPE                     = "type";
    public static final String COMMUNITY_MEDIA_TYPE_IMAGE               = "IMAGE";
    public static final String COMMUNITY_MEDIA_TYPE_MOVIE               = "MOVIE";
    public static final String COMMUNITY_MEDIA_TYPE_MUSIC               = "MUSIC";

    public static final String STOVE_APPEND_PERMISSIONS 				= "append_permissions";
    public static final String STOVE_PERMISSION_REQUEST_ID 				= "stove_permission_request_id";

    public static final String STOVE_ANDROID_PERMISSION	 				= "permission";

    /**
     * normal and guest are the values expected under INITIALIZE_KEY_START_TYPE.
     */
    public static final String START_TYPE_NORMAL        				= "normal";
    public static final String START_TYPE_GUEST         				= "guest";
    public static final String INITIALIZE_KEY_START_TYPE    			= "start_type";

    public static final String HIDE_OTHER_GAME 							= "hide_other_game";

    /**
     * Despite the TYPE names, these two are values; they go under LAUNCHUI_KEY_TYPE and choose
     * overlay or activity presentation.
     */
    public static final String LAUNCHUI_TYPE_OVERLAY 	    			= "launch_overlay_type";
    public static final String LAUNCHUI_TYPE_ACTIVITY   				= "launch_activity_type";

    public static final String LAUNCHUI_KEY_TYPE       	 				= "launch_type";
    /**
     * The value under this key is one of the LAUNCHUI_VALUE_ ints defined below, for example 2 for
     * FAQ.
     */
    public static final String LAUNCHUI_KEY_UI_NUMBER   				= "ui_num";
    public static final String LAUNCHUI_KEY_COMMUNITY_TYPE_KEY 			= "community_type_key";
    public static final String FEED_GROUP_KEY           				= "tag_group_key";
    public static final String LAUNCHUI_KEY_POPUPNOTICE_PARAM   		= "popupnotice_param";
    public static final String FEED_IMAGE                               = "image";
    public static final String FEED_IS_FULLSCREEN                       = "is_fullscreen";

    public static final String PURCHASE_KEY_RECEIVE_NICKNAMENO  		= "r_nickname_no";
    public static final String PURCHASE_KEY_NICKNAMENO          		= "nickname_no";
    public static final String PURCHASE_KEY_SEND_NICKNAMENO             = "s_nickname_no";
    public static final String PURCHASE_KEY_ITEMID              		= "item_id";
    public static final String PURCHASE_KEY_PAYLOAD                     = "payload";
    public static final String PURCHASE_KEY_RECEIVE_MEMBERNO    		= "r_member_no";
    /**
     * The three restore keys carry order, market item and request ids for a purchase restore.
     */
    public static final String PURCHASE_KEY_RESTORE_ORDERID            	= "restore_orderid";
    public static final String PURCHASE_KEY_RESTORE_MARKET_ITEMID		= "restore_itemid";
    public static final String PURCHASE_KEY_RESTORE_REQUESTID			= "restore_requestid";

    public static final String SETCHARACTER_KEY_CHARACTER_NO   			= "character_no";
    public static final String PUSH_KEY_IS_ACTIVE   				 	= "is_active";

    public static final String PUSHINFO_TYPE = "type";
    public static final String PUSHINFO_VALUE = "value";

    // Launch UI SDK
    public static final int LAUNCHUI_VALUE_EVENT                        = 1;
    /**
     * Launch UI numbers skip 10, 14 and 15; a number with no constant here has no named screen.
     */
    public static final int LAUNCHUI_VALUE_FAQ          				= 2;
    public static final int LAUNCHUI_VALUE_GAMENEWS 					= 3;
    public static final int LAUNCHUI_VALUE_SETTING      				= 4;

    public static final int LAUNCHUI_VALUE_INQUIRY      				= 5;

    public static final int LAUNCHUI_VALUE_COUPON       				= 6;
    public static final int LAUNCHUI_VALUE_EXITPOPUP    				= 7;
    public static final int LAUNCHUI_VALUE_POPUPTNOTICE_AUTO    		= 8;
    public static final int LAUNCHUI_VALUE_POPUPTNOTICE_MANUAL  		= 9;
    public static final int LAUNCHUI_VALUE_REGISTER          			= 11;
    public static final int LAUNCHUI_VALUE_FREECHARGE                   = 12;
    public static final int LAUNCHUI_VALUE_INVITE          				= 13;
    public static final int LAUNCHUI_VALUE_PERM          			    = 16;
    public static final int LAUNCHUI_VALUE_STOVE_LOGIN         			= 17;
    public static final int LAUNCHUI_VALUE_TARGET_PROMOTION          	= 18;

    /**
     * A second launch UI range starts at 200 and runs without gaps to 206.
     */
    public static final int LAUNCHUI_VALUE_STOVE_COMMUNITY    	    	= 200;
    public static final int LAUNCHUI_VALUE_STOVE_FEED    	    			= 201;
    public static final int LAUNCHUI_VALUE_STOVE_SCREENSHOT    	    	= 202;
    public static final int LAUNCHUI_VALUE_STOVE_INSTANCE_FEED    	    = 203;
    public static final int LAUNCHUI_VALUE_STOVE_COMMUNITY_MEDIA        = 204;
    public static final int LAUNCHUI_VALUE_CREATE_CHARACTER_IMAGE       = 205;
    public static final int LAUNCHUI_VALUE_GUEST_BOOK                  	= 206;

    // SNS Share
    public static final String SHARE_SNS_TYPE          					= "sns_type";
    /**
     * sns_type and share_type are separate keys, so a share request can carry both values.
     */
    public static final String SHARE_SNS_SHARE_TYPE         			= "share_type";
    public static final String SHARE_SNS_IMAGE_PATH                     = "image_path";
    public static final String SHARE_SNS_TITLE                          = "content_title";
    public static final String SHARE_SNS_DESC                           = "content_description";
    public static final String SHARE_SNS_URL                            = "content_url";
    public static final String SHARE_SNS_IMAGE_URL          			= "image_url";

    // FaceBook
    public static final String FB_FRIENDS_AFTER                         = "nextpath";
    /**
     * The two link keys and the fields key go with friend list and invite requests.
     */
    public static final String FB_FRIENDS_APP_LINK                      = "facebook_applink_key";
    public static final String FB_FRIENDS_IMAGE_LINK                    = "facebook_previewimage_key";
    public static final String FB_FRIENDS_INFO_FIELDS     				= "fields";

}
