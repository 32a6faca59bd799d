/*
 * Holds one account's identity, profile and token values as a mutable bean, with a getter and
 * setter for each field and a toString that prints some of them one per line. AutoLoginResult and
 * LoginResult each carry one of these as their account_info.
 */
package com.fenvozo.stovesdkcore.models;

public class AccountInfo {
    /**
     * Stored as a raw int, and no setter here checks its range.
     */
    private int account_type;
    private long member_no;
    private String member_id;
    private String account_nickname;
    private String profile_img_url;
    private String refresh_token;
    private String game_access_token;
    /**
     * A long, so an unset value reads as 0 rather than null.
     */
    private long nicknameNo;
    /**
     * These four flags are kept as Strings, so an unset one is null, and nothing here limits them
     * to particular values.
     */
    private String game_push_yn;
    private String pwd_policy_yn;
    private String policy_agreement_yn;
    private String game_first_play_yn;

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public String getAccount_nickname() {
        return account_nickname;
    }

    public void setAccount_nickname(String account_nickname) {
        this.account_nickname = account_nickname;
    }

    /**
     * getMemberId/setMemberId and getMember_id/setMember_id below read and write the same
     * member_id field, so a value set through either pair is seen through both.
     */
    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String memberId) {
        this.member_id = memberId;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each value is joined to its newline by string concatenation, so a null field prints as
        // the text null, and the last entry has no trailing newline. nicknameNo and the four flag
        // fields are not printed, while both tokens are.
        sb.append("account_type : ").append(this.account_type + "\n")
                .append("member_no : ").append(this.member_no + "\n")
                .append("memberId : ").append(this.member_id + "\n")
                .append("account_nickname : ").append(this.account_nickname + "\n")
                .append("profile_img_url : ").append(this.profile_img_url + "\n")
                .append("game_access_token : ").append(this.game_access_token + "\n")
                .append("refresh_token : ").append(this.refresh_token);
        return sb.toString();
    }

    public long getNicknameNo() {
        return nicknameNo;
    }

    public void setNicknameNo(long nicknameNo) {
        this.nicknameNo = nicknameNo;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getGame_push_yn() {
        return game_push_yn;
    }

    public void setGame_push_yn(String game_push_yn) {
        this.game_push_yn = game_push_yn;
    }

    public String getPwd_policy_yn() {
        return pwd_policy_yn;
    }

    public void setPwd_policy_yn(String pwd_policy_yn) {
        this.pwd_policy_yn = pwd_policy_yn;
    }

    public String getPolicy_agreement_yn() {
        return policy_agreement_yn;
    }

    public void setPolicy_agreement_yn(String policy_agreement_yn) {
        this.policy_agreement_yn = policy_agreement_yn;
    }

    public String getGame_first_play_yn() {
        return game_first_play_yn;
    }

    public void setGame_first_play_yn(String game_first_play_yn) {
        this.game_first_play_yn = game_first_play_yn;
    }
}
