/*
 * Holds a cross-promotion response: one PromotionInfo entry and a list of OtherGamesInfo entries,
 * alongside the return code and message kept by BaseResult. The outer class and both nested
 * classes print themselves as JSON through the shared StoveGson.gson instance, so their toString
 * output follows that Gson's settings. The nested classes are static, so they can be built without
 * an outer instance.
 */
package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.utils.StoveGson;

import java.util.List;

public class CrossPromotionResult extends BaseResult {

    /**
     * Null until set. The setter stores the given list itself, so later changes to that list show
     * through the getter.
     */
    private List<OtherGamesInfo> gamemore_info;
    private PromotionInfo promotion_info;

    public CrossPromotionResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public PromotionInfo getPromotion_info() {
        return promotion_info;
    }

    public void setPromotion_info(PromotionInfo promotion_info) {
        this.promotion_info = promotion_info;
    }

    public List<OtherGamesInfo> getGamemore_info() {
        return gamemore_info;
    }

    public void setGamemore_info(List<OtherGamesInfo> gamemore_info) {
        this.gamemore_info = gamemore_info;
    }

    @Override
    public String toString() {
        // Gson walks the fields by reflection, including those inherited from BaseResult and the
        // nested promotion_info and gamemore_info objects, so adding a field here changes this
        // output.
        return StoveGson.gson.toJson(this);
    }

    /**
     * One promotion entry: an image, a link, a button label and a separate URL for each store,
     * each a String that stays null when unset.
     */
    public static class PromotionInfo {
        /**
         * An int, so a missing value reads as 0.
         */
        private int pm_master_seq;
        private String img_url;
        private String link_url;
        private String playstore_url;
        private String onestore_url;
        private String nstore_url;
        private String amazon_url;
        private String appstore_url;
        private String button_txt;

        public int getPm_master_seq() {
            return pm_master_seq;
        }

        public void setPm_master_seq(int pm_master_seq) {
            this.pm_master_seq = pm_master_seq;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getLink_url() {
            return link_url;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }

        public String getPlaystore_url() {
            return playstore_url;
        }

        public void setPlaystore_url(String playstore_url) {
            this.playstore_url = playstore_url;
        }

        public String getOnestore_url() {
            return onestore_url;
        }

        public void setOnestore_url(String onestore_url) {
            this.onestore_url = onestore_url;
        }

        public String getNstore_url() {
            return nstore_url;
        }

        public void setNstore_url(String nstore_url) {
            this.nstore_url = nstore_url;
        }

        public String getAmazon_url() {
            return amazon_url;
        }

        public void setAmazon_url(String amazon_url) {
            this.amazon_url = amazon_url;
        }

        public String getAppstore_url() {
            return appstore_url;
        }

        public void setAppstore_url(String appstore_url) {
            this.appstore_url = appstore_url;
        }

        public String getButton_txt() {
            return button_txt;
        }

        public void setButton_txt(String button_txt) {
            this.button_txt = button_txt;
        }

        @Override
        public String toString() {
            return StoveGson.gson.toJson(this);
        }
    }

    /**
     * One entry of the other-games list: an id, a name, two image addresses and a link, all
     * Strings.
     */
    public static class OtherGamesInfo {
        private String game_id;
        private String game_name;
        private String original_img;
        private String thumbnail_img;
        private String link;

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public String getOriginal_img() {
            return original_img;
        }

        public void setOriginal_img(String original_img) {
            this.original_img = original_img;
        }

        public String getThumbnail_img() {
            return thumbnail_img;
        }

        public void setThumbnail_img(String thumbnail_img) {
            this.thumbnail_img = thumbnail_img;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        @Override
        public String toString() {
            // Serializes only this entry's own fields, not the enclosing result.
            return StoveGson.gson.toJson(this);
        }
    }
}
