/*
 * Keeps the category and search-field choice lists for an advanced search form in a
 * simplified-Chinese (Gb) and a traditional-Chinese (B5) version, and builds query strings for two
 * search forms. reload first fills the four volatile maps from JSON saved in preferences, falling
 * back to the built-in lists for any saved list that is absent or empty. When asked to, it then
 * queues one fetch per site. Each fetch downloads that site's advanced search page, reads the
 * option text and value pairs of two select elements with Jsoup, replaces the matching maps and
 * saves them for the next reload. The getters hand out whatever map is current at the moment of
 * the call. The two nested query classes turn form fields into a string that starts with "?", and
 * they URL-encode only the free-text fields.
 */
package app.search

import android.content.Context
import app.media.AppLogger
import app.threading.MainExecutors
import app.ui.util.getPrefString
import app.ui.util.putPrefString
import app.ui.util.urlEncode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jsoup.Jsoup
import org.jsoup.select.Elements
import org.elmeno.elmeno.MyApp
import java.net.URL

/**
 * All state lives in this singleton, so every caller shares the same four maps. Until reload has
 * run, each map is an empty LinkedHashMap, so a getter called earlier returns an empty list.
 */
object SearchCategories {
    /**
     * Maps each label to its form value in insertion order, which is the display order. The
     * full-width spaces before a label give its nesting depth in the dropdown. The first entry,
     * value "0", is the all-categories choice. A label that repeats at the same depth is one map
     * key, so it keeps its first position but takes the last value given.
     */
    private val defaultCategoriesGb = linkedMapOf(
            "-- 所有分类 --" to "0",
            "修炼交流" to "288",
            "　正法修炼园地" to "98",
            "　　修炼体会" to "289",
            "　　　修炼经历" to "107",
            "　　　　讲真相救度世人" to "122",
            "　　　　正念化解迫害" to "108",
            "　　　　用言行证实大法" to "121",
            "　　　提高心性" to "240",
            "　　　特别推荐" to "224",
            "　　　　关于正法修炼" to "225",
            "　　　　关于发正念" to "226",
            "　　　　正信正行" to "227",
            "　　理性认识" to "106",
            "　　从新修炼" to "237",
            "　　洪法经验交流" to "228",
            "　　海外法会稿件" to "264",
            "　　师父评语文章" to "219",
            "　　其它" to "109",
            "　　修炼传神奇" to "123",
            "　　小弟子园地" to "124",
            "　　　小朋友的修炼故事" to "131",
            "　　　青少年学大法" to "133",
            "　　地区简讯及交流" to "276",
            "　　明慧大陆法会" to "252",
            "　　　第十五届（2018年）" to "352",
            "　　　第十四届（2017年）" to "351",
            "　　　第十三届（2016年）" to "350",
            "　　　第十二届（2015年）" to "348",
            "　　　第十一届（2014年）" to "341",
            "　　　第十届（2013年）" to "340",
            "　　　第九届（2012年）" to "312",
            "　　　第八届（2011年）" to "309",
            "　　　第七届（2010年）" to "308",
            "　　　第六届（2009年）" to "287",
            "　　　第五届（2008年）" to "258",
            "　　　第四届（2007年）" to "256",
            "　　　第三届（2006年）" to "255",
            "　　　第二届（2005年）" to "254",
            "　　　第一届（2004年）" to "253",
            "　　　广播录音" to "257",
            "　初学园地" to "97",
            "　　缘归大法" to "99",
            "　　向内找提升心性" to "100",
            "　　祛病健身故事" to "101",
            "　　更多修炼体会" to "102",
            "温故明今" to "86",
            "　是自焚还是骗局" to "325",
            "　“四二五”上访" to "279",
            "　“七二零”回顾" to "280",
            "　所谓“1400例”" to "326",
            "　忆师恩" to "284",
            "　历史图片" to "286",
            "　见证(1992.5.13-1999.7.20)" to "285",
            "大陆消息" to "72",
            "　更多迫害案例" to "81",
            "　大陆综合消息" to "84",
            "　学员严正声明" to "85",
            "　问候李洪志师父" to "263",
            "　正义小故事" to "290",
            "　　人心渐明" to "141",
            "　　世人正行" to "198",
            "　恶人榜" to "327",
            "　迫害案例综述" to "328",
            "　迫害致死案例" to "277",
            "　世人郑重声明" to "283",
            "　其它" to "196",
            "海外之窗" to "74",
            "　社区报道" to "91",
            "　海外简讯" to "245",
            "　海外综合" to "92",
            "　法律起诉" to "241",
            "　中共迫害的海外延伸" to "236",
            "　法会报道" to "197",
            "　社会支持" to "140",
            "　媒体报道" to "93",
            "　褒奖决议" to "282",
            "　　决议一览" to "239",
            "　　褒奖一览" to "139",
            "　问候李洪志师父" to "323",
            "神韵艺术" to "250",
            "　在北美" to "265",
            "　在亚洲" to "266",
            "　在欧洲" to "267",
            "　在大洋洲" to "268",
            "　在南美" to "269",
            "　在台湾" to "270",
            "　在大陆" to "271",
            "时事评论" to "73",
            "　修者评论" to "87",
            "　事实还原" to "82",
            "　世道人情" to "88",
            "　特约评论" to "273",
            "　世事折射" to "251",
            "明慧期刊" to "80",
            "　地方真相期刊" to "214",
            "　专题真相期刊" to "215",
            "　明慧周报大陆版" to "259",
            "　明慧周报海外版" to "260",
            "　明慧周刊" to "261",
            "　专题电子书" to "161",
            "　基本真相期刊" to "275",
            "　明白" to "329",
            "　真相" to "330",
            "　晨熙" to "331",
            "　慧声" to "332",
            "　希望" to "333",
            "　天地苍生" to "334",
            "　明慧画报" to "335",
            "　天赐洪福" to "336",
            "　祝你平安" to "337",
            "　三退与平安" to "338",
            "　纵观天下" to "339",
            "　法网在收" to "349",
            "　通版真相期刊" to "216",
            "　明慧周末" to "262",
            "　其它" to "248",
            "影视广播" to "157",
            "　炼功音乐" to "353",
            "　普度济世" to "354",
            "　明慧广播" to "230",
            "　　新闻时事" to "346",
            "　　正法修炼园地" to "347",
            "　明慧视频" to "355",
            "　　迫害纪实" to "291",
            "　　明慧十方" to "293",
            "　　明慧焦点" to "294",
            "　　更多专题" to "295",
            "　　闪画" to "296",
            "关于法轮功" to "189",
            "　法轮功简介" to "307",
            "　明慧数据中心" to "302",
            "　正法之路图片展" to "303",
            "　法轮功书籍" to "304",
            "　法轮功功法" to "305",
            "资料点园地" to "298",
            "　资料点基础技术" to "79",
            "　　印刷" to "206",
            "　　光盘" to "203",
            "　　上网" to "150",
            "　　电脑" to "149",
            "　　手机" to "152",
            "　　条幅及标贴" to "244",
            "　　广播电视" to "151",
            "　　摄影" to "154",
            "　　其它" to "231",
            "　加强安全意识" to "299",
            "　　心性交流" to "300",
            "　　法理切磋" to "301",
            "　天地行论坛" to "345",
            "天人之间" to "78",
            "　宇宙时空" to "144",
            "　科学我见" to "146",
            "　生命奥秘" to "147",
            "　轮回故事" to "278",
            "　因果" to "143",
            "　　善报" to "222",
            "　　恶报" to "221",
            "　警世预言" to "145",
            "　综合消息" to "223",
            "　文史漫谈" to "148",
            "　古代修炼故事" to "127",
            "诗文乐画" to "274",
            "　文学" to "160",
            "　民风" to "183",
            "　诗词" to "182",
            "　民间工艺" to "158",
            "　绘画" to "169",
            "　音乐" to "159",
            "　书法篆刻" to "311",
            "大法新经文" to "217",
            "明慧编辑部" to "218",
            "　明慧编辑部文章" to "232",
            "　明慧通知" to "233",
            "　　经文修订通知" to "234",
            "　　发正念通知" to "319",
            "　　征文启事" to "320",
            "　　书讯" to "321",
            "　　其它各类通知" to "322",
            "　飞天通知" to "313",
            "　法轮大法学会通知" to "314",
            "解惑问答" to "342"
    )

    /**
     * Same ids in the same order as defaultCategoriesGb, with traditional-character labels. The
     * two lists share no object, so a change to one never shows in the other.
     */
    private val defaultCategoriesB5 = linkedMapOf(
            "-- 所有分類 --" to "0",
            "修煉交流" to "288",
            "　正法修煉園地" to "98",
            "　　修煉體會" to "289",
            "　　　修煉經歷" to "107",
            "　　　　講真相救度世人" to "122",
            "　　　　正念化解迫害" to "108",
            "　　　　用言行證實大法" to "121",
            "　　　提高心性" to "240",
            "　　　特別推薦" to "224",
            "　　　　關於正法修煉" to "225",
            "　　　　關於發正念" to "226",
            "　　　　正信正行" to "227",
            "　　理性認識" to "106",
            "　　從新修煉" to "237",
            "　　洪法經驗交流" to "228",
            "　　海外法會稿件" to "264",
            "　　師父評語文章" to "219",
            "　　其它" to "109",
            "　　修煉傳神奇" to "123",
            "　　小弟子園地" to "124",
            "　　　小朋友的修煉故事" to "131",
            "　　　青少年學大法" to "133",
            "　　地區簡訊及交流" to "276",
            "　　明慧大陸法會" to "252",
            "　　　第十五屆（2018年）" to "352",
            "　　　第十四屆（2017年）" to "351",
            "　　　第十三屆（2016年）" to "350",
            "　　　第十二屆（2015年）" to "348",
            "　　　第十一屆（2014年）" to "341",
            "　　　第十屆（2013年）" to "340",
            "　　　第九屆（2012年）" to "312",
            "　　　第八屆（2011年）" to "309",
            "　　　第七屆（2010年）" to "308",
            "　　　第六屆（2009年）" to "287",
            "　　　第五屆（2008年）" to "258",
            "　　　第四屆（2007年）" to "256",
            "　　　第三屆（2006年）" to "255",
            "　　　第二屆（2005年）" to "254",
            "　　　第一屆（2004年）" to "253",
            "　　　廣播錄音" to "257",
            "　初學園地" to "97",
            "　　緣歸大法" to "99",
            "　　向內找提升心性" to "100",
            "　　祛病健身故事" to "101",
            "　　更多修煉體會" to "102",
            "溫故明今" to "86",
            "　是自焚還是騙局" to "325",
            "　「四二五」上訪" to "279",
            "　「七二零」回顧" to "280",
            "　所謂「1400例」" to "326",
            "　憶師恩" to "284",
            "　歷史圖片" to "286",
            "　見證(1992.5.13-1999.7.20)" to "285",
            "大陸消息" to "72",
            "　更多迫害案例" to "81",
            "　大陸綜合消息" to "84",
            "　學員嚴正聲明" to "85",
            "　問候李洪志師父" to "263",
            "　正義小故事" to "290",
            "　　人心漸明" to "141",
            "　　世人正行" to "198",
            "　惡人榜" to "327",
            "　迫害案例綜述" to "328",
            "　迫害致死案例" to "277",
            "　世人鄭重聲明" to "283",
            "　其它" to "196",
            "海外之窗" to "74",
            "　社區報導" to "91",
            "　海外簡訊" to "245",
            "　海外綜合" to "92",
            "　法律起訴" to "241",
            "　中共迫害的海外延伸" to "236",
            "　法會報導" to "197",
            "　社會支持" to "140",
            "　媒體報導" to "93",
            "　褒獎決議" to "282",
            "　　決議一覽" to "239",
            "　　褒獎一覽" to "139",
            "　問候李洪志師父" to "323",
            "神韻藝術" to "250",
            "　在北美" to "265",
            "　在亞洲" to "266",
            "　在歐洲" to "267",
            "　在大洋洲" to "268",
            "　在南美" to "269",
            "　在台灣" to "270",
            "　在大陸" to "271",
            "時事評論" to "73",
            "　修者評論" to "87",
            "　事實還原" to "82",
            "　世道人情" to "88",
            "　特約評論" to "273",
            "　世事折射" to "251",
            "明慧期刊" to "80",
            "　地方真相期刊" to "214",
            "　專題真相期刊" to "215",
            "　明慧週報大陸版" to "259",
            "　明慧週報海外版" to "260",
            "　明慧週刊" to "261",
            "　專題電子書" to "161",
            "　基本真相期刊" to "275",
            "　明白" to "329",
            "　真相" to "330",
            "　晨熙" to "331",
            "　慧聲" to "332",
            "　希望" to "333",
            "　天地蒼生" to "334",
            "　明慧畫報" to "335",
            "　天賜洪福" to "336",
            "　祝你平安" to "337",
            "　三退與平安" to "338",
            "　縱觀天下" to "339",
            "　法網在收" to "349",
            "　通版真相期刊" to "216",
            "　明慧週末" to "262",
            "　其它" to "248",
            "影視廣播" to "157",
            "　煉功音樂" to "353",
            "　普度濟世" to "354",
            "　明慧廣播" to "230",
            "　　新聞時事" to "346",
            "　　正法修煉園地" to "347",
            "　明慧視頻" to "355",
            "　　迫害紀實" to "291",
            "　　明慧十方" to "293",
            "　　明慧焦點" to "294",
            "　　更多專題" to "295",
            "　　閃畫" to "296",
            "關於法輪功" to "189",
            "　法輪功簡介" to "307",
            "　明慧數據中心" to "302",
            "　正法之路圖片展" to "303",
            "　法輪功書籍" to "304",
            "　法輪功功法" to "305",
            "資料點園地" to "298",
            "　資料點基礎技術" to "79",
            "　　印刷" to "206",
            "　　光盤" to "203",
            "　　上網" to "150",
            "　　電腦" to "149",
            "　　手機" to "152",
            "　　條幅及標貼" to "244",
            "　　廣播電視" to "151",
            "　　攝影" to "154",
            "　　其它" to "231",
            "　加強安全意識" to "299",
            "　　心性交流" to "300",
            "　　法理切磋" to "301",
            "　天地行論壇" to "345",
            "天人之間" to "78",
            "　宇宙時空" to "144",
            "　科學我見" to "146",
            "　生命奧秘" to "147",
            "　輪迴故事" to "278",
            "　因果" to "143",
            "　　善報" to "222",
            "　　惡報" to "221",
            "　警世預言" to "145",
            "　綜合消息" to "223",
            "　文史漫談" to "148",
            "　古代修煉故事" to "127",
            "詩文樂畫" to "274",
            "　文學" to "160",
            "　民風" to "183",
            "　詩詞" to "182",
            "　民間工藝" to "158",
            "　繪畫" to "169",
            "　音樂" to "159",
            "　書法篆刻" to "311",
            "大法新經文" to "217",
            "明慧編輯部" to "218",
            "　明慧編輯部文章" to "232",
            "　明慧通知" to "233",
            "　　經文修訂通知" to "234",
            "　　發正念通知" to "319",
            "　　徵文啟事" to "320",
            "　　書訊" to "321",
            "　　其它各類通知" to "322",
            "　飛天通知" to "313",
            "　法輪大法學會通知" to "314",
            "解惑問答" to "342"
    )

    /**
     * Value "0" searches title, subtitle, content and author together. Values "1" to "4" each
     * search one of these fields, in that order.
     */
    private val defaultSearchFieldsGb = linkedMapOf(
            "文章标题、小标题、内容、作者" to "0",
            "文章的标题" to "1",
            "文章的小标题" to "2",
            "文章的内容" to "3",
            "文章的作者" to "4"
    )

    private val defaultSearchFieldsB5 = linkedMapOf(
            "文章標題、小標題、內容、作者" to "0",
            "文章的標題" to "1",
            "文章的小標題" to "2",
            "文章的內容" to "3",
            "文章的作者" to "4"
    )

    /**
     * CSS id selectors for the two select elements on the fetched page. Position matters: the
     * fetch code sends index 0 to the category map and index 1 to the search-field map.
     */
    private val searchFieldKeys = listOf("#ddlCategory", "#sp_ddlSearchFields")

    // Combined values loaded from SharedPreferences or remote fetch. A reload or fetch replaces a
    // whole map and never changes one already handed out.
    @Volatile private var categoriesGbMap = LinkedHashMap<String, String>()
    @Volatile private var categoriesB5Map = LinkedHashMap<String, String>()
    @Volatile private var searchFieldsGbMap = LinkedHashMap<String, String>()
    @Volatile private var searchFieldsB5Map = LinkedHashMap<String, String>()

    /**
     * This returns the current map, not a copy. A caller keeps the list it got, and sees later
     * reloads and fetches on its next call. The lock covers only returning the reference.
     */
    @Synchronized
    fun getCategoriesGb(): LinkedHashMap<String, String> = categoriesGbMap

    /**
     * Like getCategoriesGb, this returns the live map. A caller that adds or removes entries
     * changes what every other caller sees until the next reload or fetch replaces the map.
     */
    @Synchronized
    fun getCategoriesB5(): LinkedHashMap<String, String> = categoriesB5Map

    @Synchronized
    fun getSearchFieldsGb(): LinkedHashMap<String, String> = searchFieldsGbMap

    @Synchronized
    fun getSearchFieldsB5(): LinkedHashMap<String, String> = searchFieldsB5Map

    /**
     * Saved or default lists are loaded at once, so callers always see a populated list. The
     * remote fetches are only queued, and this returns before they run. A fetch that finishes
     * later replaces a list. Calling with refreshRemote resets the lists to the saved
     * copies before any new fetch lands.
     */
    fun reload(refreshRemote: Boolean) {
        // The same context is captured by the queued fetches, which use it after reload has
        // returned.
        val context = MyApp.appContext
        // Loading comes before queuing. If it ran after, a fetch that finished quickly could have
        // its fresh lists overwritten by the older saved copies.
        loadSavedLists(context)
        if (refreshRemote) {
            // Both tasks go to MainExecutors.serialExecutor. Whatever order they run in, each task
            // writes only its own pair of maps and its own preference keys.
            refreshCategoriesGb(context)
            refreshCategoriesB5(context)
        }
    }

    /**
     * Only queues the work; the download and parse happen when the executor runs the task, not
     * during this call.
     */
    private fun refreshCategoriesGb(context: Context) {
        MainExecutors.serialExecutor.execute {
            fetchCategoriesGb(context)
        }
    }

    private fun refreshCategoriesB5(context: Context) {
        MainExecutors.serialExecutor.execute {
            fetchCategoriesB5(context)
        }
    }

    /**
     * Downloads the Gb site's advanced search page and fills both Gb lists from it. Any exception
     * stops the remaining work and is swallowed; this covers a bad URL, a network error, or a
     * select that is missing from the page. If the category parse succeeded before a failure, the
     * new categories stay stored while the search fields keep their old values.
     */
    private fun fetchCategoriesGb(context: Context) {
        try {
            val gbSite = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)
            val url = URL(gbSite.advanceSearchUrl)
            // readBytes loads the whole response into memory. It is decoded as UTF-8 whatever
            // charset the server declares.
            val html = String(url.readBytes(), Charsets.UTF_8)

            // Counts the keys visited, so the first pass takes the category branch and the second
            // takes the search-field branch.
            var index = 0
            val map = LinkedHashMap<String, String>()
            // The same scratch map serves both keys: parseOptions clears it before filling, and
            // each list takes a copy of it, so the second parse never alters the categories
            // already stored. The first key in searchFieldKeys fills the category list and the
            // second fills the search-field list, so reordering the keys swaps the targets.
            searchFieldKeys.forEach { field ->
                if (index++ == 0) {
                    parseOptions(html, field, map)
                    // A select with no options leaves the current list and the saved copy
                    // untouched instead of blanking them.
                    if (!map.isEmpty()) {
                        categoriesGbMap = LinkedHashMap(map)
                        // loadSavedLists reads this same key on the next reload, so the two key
                        // strings must stay identical.
                        context.putPrefString("ddl_Category_gb", toStoredJson(categoriesGbMap))
                    }
                } else {
                    // This runs only if the first parse did not throw. A missing first select ends
                    // the fetch before the search fields are read.
                    parseOptions(html, field, map)
                    if (!map.isEmpty()) {
                        searchFieldsGbMap = LinkedHashMap(map)
                        context.putPrefString("ddl_search_fields_gb", toStoredJson(searchFieldsGbMap))
                    }
                }
            }
        } catch (ignored: Exception) {
            // Ignore refresh errors; fallback to defaults or existing values.
        }
    }

    /**
     * Same flow as fetchCategoriesGb against the B5 site, writing only the B5 maps and the "_b5"
     * preference keys.
     */
    private fun fetchCategoriesB5(context: Context) {
        try {
            val b5Site = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_B5)
            val url = URL(b5Site.advanceSearchUrl)
            // Decoded as UTF-8 whatever the server declares, as in the Gb fetch.
            val html = String(url.readBytes(), Charsets.UTF_8)

            var index = 0
            val map = LinkedHashMap<String, String>()
            searchFieldKeys.forEach { field ->
                if (index++ == 0) {
                    parseOptions(html, field, map)
                    if (!map.isEmpty()) {
                        // Assigning a copy keeps the scratch map private. The following clear for
                        // the search fields cannot empty the stored categories.
                        categoriesB5Map = LinkedHashMap(map)
                        context.putPrefString("ddl_Category_b5", toStoredJson(categoriesB5Map))
                    }
                } else {
                    parseOptions(html, field, map)
                    if (!map.isEmpty()) {
                        searchFieldsB5Map = LinkedHashMap(map)
                        // The key must match the one read in loadSavedLists for the saved list to
                        // be used on the next start.
                        context.putPrefString("ddl_search_fields_b5", toStoredJson(searchFieldsB5Map))
                    }
                }
            }
        } catch (ignored: Exception) {
            // Ignore refresh errors; fallback to defaults or existing values.
        }
    }

    /**
     * Each of the four lists falls back to its default on its own. For example, if saved Gb
     * categories exist but the Gb search-field key holds "", the categories come from storage and
     * the search fields come from defaultSearchFieldsGb. Malformed JSON makes Gson throw, and
     * nothing here catches that, so the exception leaves reload before any queuing.
     */
    private fun loadSavedLists(context: Context) {
        // The default value passed for an absent key makes parseStoredMap return an empty map,
        // which selects the built-in list.
        val gbCategories = parseStoredMap(context.getPrefString("ddl_Category_gb", ""))
        val gbSearchFields = parseStoredMap(context.getPrefString("ddl_search_fields_gb", ""))
        val b5Categories = parseStoredMap(context.getPrefString("ddl_Category_b5", ""))
        val b5SearchFields = parseStoredMap(context.getPrefString("ddl_search_fields_b5", ""))

        // Wrapping in a new LinkedHashMap means a default map is never handed out itself. A caller
        // that changes a returned map therefore cannot alter the defaults used by later reloads.
        // Saved JSON of "{}" also parses to an empty map and falls back here.
        categoriesGbMap = LinkedHashMap(if (gbCategories.isEmpty()) defaultCategoriesGb else gbCategories)

        searchFieldsGbMap = LinkedHashMap(if (gbSearchFields.isEmpty()) defaultSearchFieldsGb else gbSearchFields)

        categoriesB5Map = LinkedHashMap(if (b5Categories.isEmpty()) defaultCategoriesB5 else b5Categories)

        searchFieldsB5Map = LinkedHashMap(if (b5SearchFields.isEmpty()) defaultSearchFieldsB5 else b5SearchFields)
    }

    /**
     * Finds the first element that matches cssQuery and copies each option's own text, as key, and
     * its value attribute into outMap. A page with no match makes the !! throw a
     * NullPointerException, which the calling fetch catches.
     */
    private fun parseOptions(html: String, cssQuery: String, outMap: LinkedHashMap<String, String>) {
        // The page is parsed again on each call, so the two selector lookups in one fetch parse
        // the same HTML twice.
        val document = Jsoup.parse(html)
        val select = document.selectFirst(cssQuery)!!
        // Logs the combined text of every option in the select.
        AppLogger.log(select.text())

        // Jsoup normalizes tag names, so this upper-case name still finds the lower-case option
        // tags in the page.
        val options: Elements = select.getElementsByTag("OPTION")
        // Clearing happens only after the select was found, and it stops the categories from the
        // first pass from carrying into the search-field list.
        outMap.clear()
        for (option in options) {
            // ownText leaves out text held by child elements. Two options with the same text end
            // up as one entry, keeping the first position and the last value.
            outMap[option.ownText()] = option.attr("value")
        }
    }

    /**
     * Returns a fresh empty map for null or "", which tells loadSavedLists to use the default.
     * Otherwise Gson builds a LinkedHashMap, so the saved key order is kept. The TypeToken
     * supplies the generic type that erasure would otherwise lose.
     */
    private fun parseStoredMap(raw: String?): LinkedHashMap<String, String> {
        if (raw.isNullOrEmpty()) {
            return LinkedHashMap()
        }
        return Gson().fromJson(raw, object : TypeToken<LinkedHashMap<String, String>>() {}.type)
    }

    private fun toStoredJson(map: LinkedHashMap<String, String>): String {
        // Writes "" for an empty map, which parseStoredMap reads back as empty and therefore as
        // the default. The fetches only call this with non-empty maps.
        return if (map.isEmpty()) "" else Gson().toJson(map)
    }

    // Builds the query string of the advanced search form.
    class AdvancedSearchQuery(
        var keywords: String = "",
        private val buttonName: String = "搜索",
        private val buttonAdvancedName: String = "搜索",
        var startDate: String = "",
        var endDate: String = "",
        var searchCriteria: String = "0",
        var excludeString: String = "",
        var category: String = "",
        var searchField: String = ""
    ) {
        /**
         * Used only when toQueryString is asked for the short form.
         */
        fun getButtonParam(): String {
            return "&SearchButton=" + buttonName.urlEncode()
        }

        fun getAdvancedButtonParam(): String {
            return "&SearchAdvButton=" + buttonAdvancedName.urlEncode()
        }

        /**
         * Must be the first part of the query, since it alone carries the leading "?".
         */
        fun getKeywordsParam(): String {
            return "?str=" + keywords.urlEncode()
        }

        /**
         * Passed through without encoding; the caller must supply a value that is already
         * URL-safe.
         */
        fun getStartDateParam(): String {
            return "&calStartDatePopUp=$startDate"
        }

        fun getEndDateParam(): String {
            return "&calEndDatePopUp=$endDate"
        }

        /**
         * The default "0" is sent unless a caller sets another value.
         */
        fun getCriteriaParam(): String {
            return "&rdlSearchCriteria=$searchCriteria"
        }

        fun getExcludeParam(): String {
            return "&txtExcludeString=" + excludeString.urlEncode()
        }

        /**
         * Expects the value from a category map, not the label. For example, choosing the entry
         * whose value is "98" sends "&ddlCategory=98".
         */
        fun getCategoryParam(): String {
            return "&ddlCategory=$category"
        }

        /**
         * Takes one of the search-field values, "0" to "4" in the default lists.
         */
        fun getSearchFieldParam(): String {
            return "&ddlSearchFields=$searchField"
        }

        /**
         * The result starts with "?" from the keywords part, so it is appended to a base URL that
         * has no query yet. Only keywords and the exclude string are URL-encoded. Dates, criteria,
         * category and search field are inserted as they are, so they must already be URL-safe,
         * like the numeric ids from the maps. For example, category "98" with searchField "1" adds
         * "&ddlCategory=98&ddlSearchFields=1".
         */
        fun toQueryString(hasFullForm: Boolean): String {
            val stringBuilder = StringBuilder()
            stringBuilder.append(getKeywordsParam())
            // With the full form, every advanced field is sent, empty ones included. For example,
            // all defaults with category "" send "&ddlCategory=" with nothing after it.
            if (hasFullForm) {
                stringBuilder.append(getAdvancedButtonParam())
                stringBuilder.append(getStartDateParam())
                stringBuilder.append(getEndDateParam())
                stringBuilder.append(getCriteriaParam())
                stringBuilder.append(getExcludeParam())
                stringBuilder.append(getCategoryParam())
                stringBuilder.append(getSearchFieldParam())
            } else {
                // With the short form, only the keywords and the plain search button are sent.
                // Dates, criteria, exclude text, category and search field are ignored even when
                // set. For keywords "abc", this gives "?str=abc&SearchButton=" followed by the
                // encoded button name.
                stringBuilder.append(getButtonParam())
            }
            return stringBuilder.toString()
        }
    }

    /**
     * Builds a query with q, from, to and s parameters. Only the keywords are URL-encoded; dates
     * and the sort value are sent as given.
     */
    class SimpleSearchQuery(
        var keywords: String = "",
        var startDate: String = "",
        var endDate: String = "",
        private val sortByDate: String = "date"
    ) {
        fun getKeywordsParam(): String {
            return "?q=" + keywords.urlEncode()
        }

        fun getStartDateParam(): String {
            return "&from=$startDate"
        }

        fun getEndDateParam(): String {
            return "&to=$endDate"
        }

        /**
         * sortByDate is fixed when the object is built and defaults to "date".
         */
        fun getSortParam(): String {
            return "&s=$sortByDate"
        }

        fun toQueryString(hasFullForm: Boolean, includeDate: Boolean, includeSort: Boolean): String {
            val stringBuilder = StringBuilder()
            stringBuilder.append(getKeywordsParam())
            // When hasFullForm is false, includeDate and includeSort have no effect and only "?q="
            // plus the keywords is returned. With every flag true, keywords "abc", startDate "x"
            // and endDate "y" give "?q=abc&from=x&to=y&s=date".
            if (hasFullForm) {
                if (includeDate) {
                    stringBuilder.append(getStartDateParam())
                    stringBuilder.append(getEndDateParam())
                }
                if (includeSort) {
                    stringBuilder.append(getSortParam())
                }
            }
            return stringBuilder.toString()
        }
    }
}
