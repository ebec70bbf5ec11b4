/*
 * Holds one report entry read from a JSON object: id, author, work unit, state, date, county,
 * content and approval count. The constructor sets every field at once, and DiaryAdapter reads
 * them back through the getters to fill a row.
 */
package cn.fp917.adapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diary item
 */
public class ReportItem {

    private int id;

    private String author;

    private String workUnit;

    private String state;

    private String RDate;

    private String county;

    private String content;

    /**
     * Like count as read from the JSON; DiaryAdapter adds one to it for display while an entry is
     * liked.
     */
    private int approval;

    /**
     * Every key is required; getInt and getString throw JSONException on a missing key, so the
     * constructor never finishes with some fields unset. Author and WorkUnit are trimmed, the
     * other strings are kept as read, and the date comes from the "sRDate" key.
     */
    public ReportItem(JSONObject json) throws JSONException {

        //文章编号
        setId(json.getInt("ID"));

        //作者
        setAuthor(json.getString("Author").trim());

        //区县
        setCounty(json.getString("County"));

        //单位
        setWorkUnit(json.getString("WorkUnit").trim());

        //创建日期
        setRDate(json.getString("sRDate"));

        //状态
        setState(json.getString("State"));

        //内容
        setContent(json.getString("RContent"));

        //点赞数
        setApproval(json.getInt("Approval"));
    }

    public int getApproval() {
        return approval;
    }

    public void setApproval(int approval) {
        this.approval = approval;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public String getContent() {
        return content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAuthor() {
        return author;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setRDate(String RDate) {
        this.RDate = RDate;
    }

    public String getRDate() {
        return RDate;
    }
}
