package com.fenvozo.stovesdkcore;

/**
 * StoveAPI 호출 시 반환되는 결과 코드 정의 클래스<br />
 */
public class StoveCode {
    /**
     * 공통 결과 코드 정의 클래스
     */
    public class Common {
        /** 성공          			-	<b> 값 : 0 </b>	/>		*/
        public static final int SUCCESS = 0;
        /** 실패 		-	<b> 값 : -1 </b>	/>		*/
        public static final int FAIL = -1;
        /** 확인 필요  		-	<b> 값 : 39004 </b>	/>		*/
        public static final int CHECK_NOTICE = 39004;
        /** 초기화 안됨  		-	<b> 값 : 39005 </b>	/>		*/
        public static final int NO_INITIALIZED = 39005;
        /** 로그인 안됨  		-	<b> 값 : 39006 </b>	/>		*/
        public static final int NO_LOGIN = 39006;
        /** 이미 초기화됨  		-	<b> 값 : 39007 </b>	/>		*/
        public static final int ALREADY_INITIALIZED = 39007;
        /** 이미 로그인됨  		-	<b> 값 : 39008 </b>	/>		*/
        public static final int ALREADY_LOGIN = 39008;
        /** 제한된 사용자  		-	<b> 값 : 39009 </b>	/>		*/
        public static final int RESTRICTED_USER = 39009;
        /** 유효하지 않은 파라미터  		-	<b> 값 : 39002 </b>	/>		*/
        public static final int INVALID_PARAM = 39002;
        /** Task Canceled(백그라운드, 완료되지 않고 종료) 	-	<b> 값 : 39003 </b>	/>		*/
        public static final int TASK_CANCELED = 39003;
        /** 네트워크 에러 		-	<b> 값 : 39001 </b>	/>		*/
        public static final int NETWORK_ERROR = 39001;
        /** 스토브월드 서버 확인 필요 		-	<b> 값 : 40000 </b>	/>		*/
        public static final int CHECK_PLATFORM_SERVER = 40000;

        /** 성공			-	<b> 성공 </b>	/>		*/
        public static final String MSG_SUCCESS = "Success";
        /** 실패			-	<b> 실패 </b>	/>		*/
        public static final String MSG_FAIL	= "Fail";
        /** 확인 필요			-	<b> 확인 필요 </b>	/>		*/
        public static final String MSG_CHECK_NOTICE	= "Check Notice";
        /** 초기화 안됨			-	<b> 초기화 안됨 </b>	/>		*/
        public static final String MSG_NO_INITIALIZED = "No Initialized";
        /** 로그인 안됨			-	<b> 로그인되지 않음 </b>	/>		*/
        public static final String MSG_NO_LOGIN = "No Logged in";
        /** 이미 초기화됨			-	<b> 초기화 처리함 </b>	/>		*/
        public static final String MSG_ALREADY_INITIALIZED = "Already Initialized";
        /** 이미 로그인됨			-	<b>  로그인 처리함 </b>	/>		*/
        public static final String MSG_ALREADY_LOGIN = "Already Logged in";
        /** 제한된 사용자				-	<b>  제한된 사용자 </b>	/>		*/
        public static final String MSG_RESTRICTED_USER = "Restricted User";
        /** 유효하지 않은 파라미터				-	<b>  유효하지 않은 파라미터 </b>	/>		*/
        public static final String MSG_INVALID_PARAM = "Invalid Param";
        /** Task Canceled(백그라운드, 완료되지 않고 종료)				-	<b>  Task Canceled(백그라운드, 완료되지 않고 종료) </b>	/>		*/
        public static final String MSG_TASK_CANCELED = "Task canceled";
        /** 네트워크 에러				-	<b>  네트워크 에러 </b>	/>		*/
        public static final String MSG_NETWORK_ERROR = "Network Error";
        /** 사용자에 의해 종료				-	<b>  사용자에 의해 종료(로그인, 구매 등) </b>	/>		*/
        public static final String MSG_USER_CANCELED = "User canceled";
        /** 스토브월드 서버 확인 필요				-	<b>  스토브월드 서버 확인 필요 </b>	/>		*/
        public static final String MSG_CHECK_PLATFORM_SERVER = "Session Error. Check Platform Server.";
    }

    /**
     * 초기화 과정 결과 코드 정의 클래스
     */
    public class Initialize extends Common {
        /** Facebook App ID 없을 때    	-	<b> 값 : 39010 </b>	/>		*/
        public static final int FACEBOOK_APP_ID_NOT_EXIST = 39010;
        /** 온라인 설정 오류         -	<b> 값 : 39999 </b>	/>		*/
        public static final int ONLINE_SETTING_ERROR = 39999;
    }

    /**
     * 결제 과정 결과 코드 정의 클래스
     */
    public class Purchase extends Common {
        /** 오류 - 부정 구매 (마켓 정책위반)    	-	<b> 값 : 31002 </b>	/>		*/
        public static final int INVALID_PURCHASE_FAIL = 31002;

        /** 결제 시작 오류     	-	<b> 값 : 20000 </b>	/>		*/
        public static final int START_BILLING_ERROR = 20000;

        /** (구글) 인앱빌링 지원 여부 Remote Exception 발생    	-	<b> 값 : 31101 </b>	/>		*/
        public static final int REMOTE_EXCEPTION = 31101;
        /** (구글) 결제 정보 오류    	-	<b> 값 : 31102 </b>	/>		*/
        public static final int BAD_RESPONSE = 31102;
        /** (구글) 서명 오류    	-	<b> 값 : 31103 </b>	/>		*/
        public static final int SIGN_FAIL = 31103;
        /** (구글) 구매창 실행 오류    	-	<b> 값 : 31104 </b>	/>		*/
        public static final int SEND_INTENT_FAIL = 31104;
        /** (구글) 사용자로 인한 취소    	-	<b> 값 : 31105 </b>	/>		*/
        public static final int USER_CANCEL = 31105;
        /** (구글) 응답 Response 오류    	-	<b> 값 : 31106 </b>	/>		*/
        public static final int UNKNOWN_RESPONSE = 31106;
        /** (구글) 인벤토리 오류    	-	<b> 값 : 31107 </b>	/>		*/
        public static final int MISSING_TOKEN = 31107;
        /** (구글) 알 수 없음(UNKNOWN_ERROR)    	-	<b> 값 : 31108 </b>	/>		*/
        public static final int UNKNOWN_ERROR = 31108;

        /** 구글 인앱빌링 키 오류(정책)    	-	<b> 값 : 31109 </b>	/>		*/
        public static final int INVALID_INAPPBILLING_KEY = 31109;
        /** Order ID 잘못되거나 요청되지 않음(해킹, 캐쉬 조작, 중복 구매불가 아이템 재구매 시도)    	-	<b> 값 : 31110 </b>	/>		*/
        public static final int INVALID_ORDER_ID = 31110;
        /** 결제 상품 정보 존재하지 않음    	-	<b> 값 : 31111 </b>	/>		*/
        public static final int NOT_EXIST_MARKET_ITEM_ID = 31111;
        /** 결제 상품 가격 확인 불가    	-	<b> 값 : 31112 </b>	/>		*/
        public static final int INVALID_MARKET_ITEM_PRICE = 31112;
        /** 결제 정보 검증 실패    	-	<b> 값 : 31113 </b>	/>		*/
        public static final int PAYLOAD_VERIFICATION_FAIL = 31113;
        /** 서버에 정기 결제 정보 존재     			-	<b> 값 : 31114 </b>	/>		*/
        public static final int EXIST_SUBSCRIBE_ITEM_ID = 31114;
    }

    /**
     * 런치 UI 과정 결과 코드 정의 클래스
     */
    public class LaunchUI extends Common {
        /** 파싱 오류 	-	<b> 값 : 32002 </b>	/>		*/
        public static final int LAUNCH_UI_PARSING_ERROR = 32002;
        /** 잘못된 연결 	-	<b> 값 : 37003 </b>	/>		*/
        public static final int LAUNCH_UI_INVALID_TARGET = 37003;
        /** 잘못된 파라미터 	-	<b> 값 : 39002 </b>	/>		*/
        public static final int LAUNCH_UI_INVALID_PARAMS = 39002;
        /** 게임종료 	-	<b> 값 : 32004 </b>	/>		*/
        public static final int LAUNCH_UI_QUIT_GAME = 32004;
    }

    /**
     * 기타 과정 결과 코드 정의 클래스
     */
    public class Etc extends Common {
        /** Messenger 이미 Task가 존재  	-	<b> 값 : 860006 </b>	/>		*/
        public static final int MESSENGER_WAS_ALREADY_TASK = 860006;
        /** Facebook (Instant/Messenger) App 미설치  			-	<b> 값 : 38002 </b>	/>		*/
        public static final int NEED_FACEBOOK_APP = 38002;

        /** Messenger 이미 Task가 존재     			-	<b> 값 : 860006 </b>	/>		*/
        public static final String MESSENGER_WAS_ALREADY_TASK_STR = "Was already task";
        /** Facebook (Instant/Messenger) App 미설치  			-	<b> 값 : 38002 </b>	/>		*/
        public static final String MSG_NEED_FACEBOOK_APP = "Not installed Facebook App";
    }

    /**
     * Stove 서버에서 전달되는 결과 코드 정의 클래스<br />
     */
    public class Server {

        /** 존재하지 않는 회원  	-	<b> 값 : 10102 </b>	/>		*/
        public static final int AUTH_MEMBERID_DOES_NOT_EXIST = 10102;
        /** 잘못된 argument  	-	<b> 값 : 11001 </b>	/>		*/
        public static final int AUTH_ARGUMENT_IS_WRONG = 11001;
        /** 이미 존재하는 계정타입  	-	<b> 값 : 10121 </b>	/>		*/
        public static final int AUTH_ALREADY_EXISTS_ACCOUNT_TYPE = 10121;
        /** 밴 계정  	-	<b> 값 : 10122 </b>	/>		*/
        public static final int AUTH_THIS_MEMBER_IS_A_BAN_MEMBER = 10122;
        /** 이미 존재하는 회원  	-	<b> 값 : 10124 </b>	/>		*/
        public static final int AUTH_ALREADY_EXIST_MEMBERID = 10124;
        /** 이메일 인증된 계정  	-	<b> 값 : 10140 </b>	/>		*/
        public static final int AUTH_EMAIL_ALREADY_CERTIFIED = 10140;
        /** 탈퇴 계정  	-	<b> 값 : 10172 </b>	/>		*/
        public static final int AUTH_UNREGIST_MEMBER = 10172;
        /** 너무 작은 계정 비밀번호  	-	<b> 값 : 10107 </b>	/>		*/
        public static final int AUTH_PASSWORD_IS_SHORT = 10107;
        /** 너무 큰 계정 비밀번호  	-	<b> 값 : 10108 </b>	/>		*/
        public static final int AUTH_PASSWORD_IS_LONG = 10108;
        /** 너무 작은 회원ID  	-	<b> 값 : 10109 </b>	/>		*/
        public static final int AUTH_MEMBERID_IS_SHORT = 10109;
        /** 너무 큰 회원ID  	-	<b> 값 : 10110 </b>	/>		*/
        public static final int AUTH_MEMBERID_IS_LONG = 10110;
        /** 잘못된 AccessToken  	-	<b> 값 : 11236 </b>	/>		*/
        public static final int AUTH_ACCESSTOKEN_IS_WRONG = 11236;
        /** 잘못된 OAuth  	-	<b> 값 : 11238 </b>	/>		*/
        public static final int AUTH_OAUTH_AUTHORIZATION_IS_WRONG = 11238;
        /** 다른 계정의 RefreshToken  	-	<b> 값 : 11235 </b>	/>		*/
        public static final int AUTH_REFRESHTOKEN_IS_WRONG = 11235;
        /** 슬립 2차 바인드 에러  	-	<b> 값 : 11239 </b>	/>		*/
        public static final int AUTH_SLEEP_ACCOUNT_ERROR = 11239;

        /** Request AccessToken 존재하지 않음  	-	<b> 값 : 90000 </b>	/>		*/
        public static final int AUTH_REQUEST_ACCESSTOKEN_IS_NOT_EXIST = 90000;
        /** 잘못된 AccessToken  	-	<b> 값 : 90001 </b>	/>		*/
        public static final int AUTH_ACCESSTOKEN_INVALID = 90001;
        /** SSL 에러  	-	<b> 값 : 90002 </b>	/>		*/
        public static final int AUTH_SSL_ERROR = 90002;
        /** 이전 Client AgentType (계정 및 세션 에러)  	-	<b> 값 : 90003 </b>	/>		*/
        public static final int AUTH_EAGNETTYPE_IS_NOT_VALID = 90003;

        /** 서버에 결제 정보 존재(이미 결제 진행)     	-	<b> 값 : 13004 </b>	/>		*/
        public static final int EXIST_GAME_PLAY_INFO = 13004;
        /** 일치하는 결제 정보가 없음     			-	<b> 값 : 20025 </b>	/>		*/
        public static final int BILLING_NO_MATCH_ORDERINFO = 20025;
    }
}
