/*
 * Plain data holder for one term record: numeric sequence, type and start values, game ID,
 * language code, title, URL and several *_yn flag strings, plus a sub-title and sub-sequence.
 * Alongside these sits a local agreement flag that callers toggle through setAgree. Every accessor
 * only stores or returns its field, with no checks or conversions.
 */
package com.fenvozo.stovesdkcore.models;

public class TermModel {

    /**
     * There is no constructor, so a new instance starts with 0 in every long field and null in
     * every String field until a setter runs; the fields are package-private, so classes in this
     * package can also write them directly.
     */
    long term_seq;
    String game_id;
    long term_type;
    String lang_cd;
    String title;
    String term_url;
    long start_dt;
    /**
     * The *_yn values are kept as raw strings; nothing here turns them into booleans, so callers
     * compare the text themselves.
     */
    String use_yn;
    String include_push_term_yn;
    String include_night_push_term_yn;
    String require_yn;
    String title_sub;
    long term_seq_sub;

    /**
     * The only field with an initializer, so a fresh instance reports false from isAgree() until
     * setAgree(true) is called.
     */
    boolean isAgree = false;

    public boolean isAgree() {
        return isAgree;
    }

    public void setAgree(boolean agree) {
        isAgree = agree;
    }
    public long getTerm_seq_sub() {
        return term_seq_sub;
    }

    public void setTerm_seq_sub(long term_seq_sub) {
        this.term_seq_sub = term_seq_sub;
    }

    public String getTitle_sub() {
        return title_sub;
    }

    public void setTitle_sub(String title_sub) {
        this.title_sub = title_sub;
    }

    public String getRequire_yn() {
        return require_yn;
    }

    public void setRequire_yn(String require_yn) {
        this.require_yn = require_yn;
    }

    public long getTerm_seq() {
        return term_seq;
    }

    public void setTerm_seq(long term_seq) {
        this.term_seq = term_seq;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public long getTerm_type() {
        return term_type;
    }

    public void setTerm_type(long term_type) {
        this.term_type = term_type;
    }

    public String getLang_cd() {
        return lang_cd;
    }

    public void setLang_cd(String lang_cd) {
        this.lang_cd = lang_cd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTerm_url() {
        return term_url;
    }

    public void setTerm_url(String term_url) {
        this.term_url = term_url;
    }

    public long getStart_dt() {
        return start_dt;
    }

    public void setStart_dt(long start_dt) {
        this.start_dt = start_dt;
    }

    public String getUse_yn() {
        return use_yn;
    }

    public void setUse_yn(String use_yn) {
        this.use_yn = use_yn;
    }

    public String getInclude_push_term_yn() {
        return include_push_term_yn;
    }

    public void setInclude_push_term_yn(String include_push_term_yn) {
        this.include_push_term_yn = include_push_term_yn;
    }

    public String getInclude_night_push_term_yn() {
        return include_night_push_term_yn;
    }

    public void setInclude_night_push_term_yn(String include_night_push_term_yn) {
        this.include_night_push_term_yn = include_night_push_term_yn;
    }
}
