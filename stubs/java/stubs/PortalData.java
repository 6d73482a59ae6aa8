/*
 * Stands in for the content of the news portal's sites (gb, b5 and en app feeds and pages, their
 * search engines, the broadcast and package hosts): a small data set of articles on every day from
 * today back to seven days before in three categories, with pictures, a radio item with audio and a
 * downloadable file.
 * Every answer is computed from that data; PortalServer adds the HTTP part.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds each reply the local portal server sends from a fixed set of 27 articles: nine subjects
 * in each of three languages, dated from the day this class loads back to seven days before, so a
 * run that crosses midnight keeps the old day. answer picks the language from host and path, then
 * matches the path against the category list, the day index and article XML, the category and hot
 * feeds, article and radio pages, the zip, and the picture, audio and radio files. Anything
 * unmatched gives null, which the server turns into a 404. Search hosts go to search, which
 * filters by words, excluded text, dates and category, and shows two hits per page.
 */
final class PortalData {
    /** One answer: status 200 with a body, or null for 404. */
    record Reply(String type, byte[] body, LocalDate modified) {}

    record Art(int lang, int id, int subject, LocalDate day) {
        int cat() { return subject % 3; }
        boolean featured() { return subject % 3 == 0; }
        boolean hot() { return subject % 4 == 0; }
    }

    static final String[] LANGS = {"gb", "b5", "en"};
    static final String[] PC = {"http://www.newsportal.example", "http://big5.newsportal.example", "https://en.newsportal.example"};
    static final String RADIO_HOST = "http://www.broadcast.example", RADIO_APP = "http://app.broadcast.example";
    static final String DOWNLOAD = "http://package.portal.example/files/digest.zip";
    static final int RADIO_ID = 7001;
    static final int PAGE_SIZE = 2;

    static final String[][] CAT_IDS = {{"217", "72", "74"}, {"217", "72", "74"}, {"23", "33", "34"}};
    static final String[][] CAT_NAMES = {{"要闻", "社会", "文化"}, {"要聞", "社會", "文化"}, {"Top News", "Society", "Culture"}};
    static final String[] TODAY = {"今日文章", "今日文章", "Today"}, HOT = {"热点专题", "熱點專題", "Hot Topics"};
    static final String[][] TITLES = {
        {"春季花展在城中公园开幕", "山区学校新建图书馆", "城市马拉松吸引数千跑者", "老人学习书法乐在其中", "志愿者清理河岸垃圾",
            "传统音乐会座无虚席", "新桥梁正式通车", "农民庆祝秋季丰收", "儿童绘画展览开幕"},
        {"春季花展在城中公園開幕", "山區學校新建圖書館", "城市馬拉松吸引數千跑者", "老人學習書法樂在其中", "志願者清理河岸垃圾",
            "傳統音樂會座無虛席", "新橋樑正式通車", "農民慶祝秋季豐收", "兒童繪畫展覽開幕"},
        {"Spring flower show opens in the city park", "Mountain school opens a new library",
            "City marathon draws thousands of runners", "Elderly students enjoy learning calligraphy",
            "Volunteers clean up the river bank", "Traditional music concert plays to a full house",
            "New bridge opens to traffic", "Farmers celebrate the autumn harvest", "Painting exhibition by children opens"}};
    static final String[] BODY = {"这是一篇示例报道，记录了当天的情况。", "這是一篇示例報道，記錄了當天的情況。",
        "This is a sample report on the events of the day."};
    static final String[] RELATED = {"相关文章", "相關文章", "Related"};
    static final String[] CAPTION = {"图%d：%s", "圖%d：%s", "Picture %d: %s"};
    static final String RADIO_TITLE = "晨间广播：一周新闻回顾";
    // The titles the app's search parser checks, copied with the code's own escapes.
    static final String[] SEARCH_TITLE = {"\u6587\u7ae0\u68c0\u7d22-\u6cd5\u8f6e\u5927\u6cd5\u660e\u6167\u7f51",
        "\u6587\u7ae0\u6aa2\u7d22-\u6cd5\u8f2a\u5927\u6cd5\u660e\u6167\u7db2", "FalunDafa-Elmeno.org"};

    static final LocalDate TODAY_DATE = LocalDate.now();
    static final List<Art> ARTICLES = new ArrayList<>();
    static {
        // Two articles today, then one a day back to seven days before; the days before have none.
        for (int l = 0; l < 3; l++)
            for (int s = 0; s < 9; s++)
                ARTICLES.add(new Art(l, (l == 2 ? 5001 : 1001) + s, s, TODAY_DATE.minusDays(Math.max(0, s - 1))));
    }

    // ---- routing ----

    static int language(String host, String path) {
        if (path.startsWith("/mobile/") || host.startsWith("en.") || host.contains(".en.")) return 2;
        if (host.startsWith("big5.") || host.startsWith("appb5.") || path.startsWith("/cgi-bin/big5/")) return 1;
        return 0;
    }

    private static final Pattern DAY_XML = Pattern.compile("/(mmh|mobile)/articles/(\\d{4})/(\\d{1,2})/(\\d{1,2})/(index|\\d+)\\.xml");
    private static final Pattern CAT_XML = Pattern.compile("/(mmh/fenlei|mobile/categories)/(\\w+)\\.xml");
    private static final Pattern PAGE = Pattern.compile("/(articles|radio)/(\\d{4})/(\\d{1,2})/(\\d{1,2})/(\\d+)\\.html");
    private static final Pattern FILE = Pattern.compile("/(images|audio|radio|category)/(\\w+)\\.(png|wav|xml|html)");

    static Reply answer(String host, String path, String query) {
        int l = language(host, path);
        Map<String, String> q = params(query);
        if (host.startsWith("search.")) return search(l, path, q);
        if (path.equals(categoriesPath(l))) return xml(categories(l), TODAY_DATE);
        if (path.equals("/")) return html(listPage(TODAY[l], select(a -> a.lang == l && a.day.equals(TODAY_DATE))), TODAY_DATE);
        Matcher m = DAY_XML.matcher(path);
        if (m.matches() && m.group(1).equals(l == 2 ? "mobile" : "mmh")) {
            LocalDate day = date(m.group(2), m.group(3), m.group(4));
            if (m.group(5).equals("index")) {
                List<Art> list = select(a -> a.lang == l && a.day.equals(day));
                return list.isEmpty() ? null : xml(todayIndex(l, list), day);
            }
            Art a = find(l, Integer.parseInt(m.group(5)));
            return a == null || !a.day.equals(day) ? null : xml(detail(a), day);
        }
        m = CAT_XML.matcher(path);
        if (m.matches()) {
            if (m.group(2).equals("redianzhuanti")) return xml(hot(l), TODAY_DATE);
            int c = List.of(CAT_IDS[l]).indexOf(m.group(2));
            return c < 0 ? null : xml(category(l, c), TODAY_DATE);
        }
        m = PAGE.matcher(path);
        if (m.matches()) {
            Art a = find(l, Integer.parseInt(m.group(5)));
            if (m.group(1).equals("radio"))
                return m.group(5).equals("" + RADIO_ID) ? html(radioHtml(), TODAY_DATE) : null;
            return a == null || !a.day.equals(date(m.group(2), m.group(3), m.group(4))) ? null : html(page(a), a.day);
        }
        if (path.equals("/files/digest.zip")) return new Reply("application/zip", zip(), TODAY_DATE);
        m = FILE.matcher(path);
        if (!m.matches()) return null;
        String name = m.group(2);
        switch (m.group(1) + "." + m.group(3)) {
            case "images.png": {
                Art a = find(l, toInt(name.split("_")[0]));
                return a == null || !pictures(a).contains(name) ? null : new Reply("image/png", png(name.hashCode()), a.day);
            }
            case "audio.wav": return name.equals("" + RADIO_ID) ? new Reply("audio/wav", wav(), TODAY_DATE) : null;
            case "radio.xml": return name.equals("" + RADIO_ID) ? xml(radio(), TODAY_DATE) : null;
            case "category.html": {
                int c = List.of(CAT_IDS[l]).indexOf(name);
                return c < 0 ? null : html(listPage(CAT_NAMES[l][c], select(a -> a.lang == l && a.cat() == c)), TODAY_DATE);
            }
            default: return null;
        }
    }

    // ---- XML feeds ----

    static String categoriesPath(int l) {
        return l == 2 ? "/mobile/categories/categories.xml" : "/mmh/fenlei/category3.xml";
    }

    static String categoryPath(int l, String id) {
        return (l == 2 ? "/mobile/categories/" : "/mmh/fenlei/") + id + ".xml";
    }

    static String dayPath(int l, LocalDate d) {
        return (l == 2 ? "/mobile" : "/mmh") + "/articles/" + d.getYear() + "/" + d.getMonthValue() + "/" + d.getDayOfMonth() + "/";
    }

    static String categories(int l) {
        Xml x = new Xml("<Categories>");
        category(x, "jinriwenzhang", TODAY[l], dayPath(l, TODAY_DATE) + "index.xml", "/", 1);
        for (int c = 0; c < 3; c++)
            category(x, CAT_IDS[l][c], CAT_NAMES[l][c], categoryPath(l, CAT_IDS[l][c]), "/category/" + CAT_IDS[l][c] + ".html", c + 2);
        category(x, "redianzhuanti", HOT[l], categoryPath(l, "redianzhuanti"), "/category/" + CAT_IDS[l][0] + ".html", 5);
        return x.raw("</Categories>").toString();
    }

    private static void category(Xml x, String id, String name, String url, String html, int order) {
        x.raw("<Category>").el("Id", id).el("CategoryName", name).el("CategoryUrl", url).el("CategoryHtmlUrl", html)
            .el("DisplayOrder", "" + order).raw("</Category>");
    }

    /** A day's articles grouped by category, each group after a separator row. */
    static String todayIndex(int l, List<Art> list) {
        Xml x = new Xml("<CategoryOfTodayNews>").el("Language", LANGS[l]);
        int order = 1;
        for (int c = 0; c < 3; c++) {
            final int cat = c;
            List<Art> group = list.stream().filter(a -> a.cat() == cat).collect(Collectors.toList());
            if (group.isEmpty()) continue;
            x.raw("<Article Id=\"s" + CAT_IDS[l][c] + "\">").el("Language", LANGS[l]).el("ArticleName", CAT_NAMES[l][c])
                .el("ArticleUrl", categoryPath(l, CAT_IDS[l][c])).el("DisplayOrderTodayNews", "" + order++)
                .el("IsFeatured", "false").el("IsSeparator", "true").el("DateString", dateString(l, group.get(0).day)).raw("</Article>");
            for (Art a : group) article(x, a, order++);
        }
        return x.raw("</CategoryOfTodayNews>").toString();
    }

    static String hot(int l) {
        Xml x = new Xml("<CategoryOfHot>");
        select(a -> a.lang == l && a.hot()).forEach(a -> article(x, a, 0));
        return x.raw("</CategoryOfHot>").toString();
    }

    static String category(int l, int c) {
        Xml x = new Xml("<CategoryOfOthers Id=\"" + CAT_IDS[l][c] + "\">").el("Language", LANGS[l]).el("CatName", CAT_NAMES[l][c]);
        select(a -> a.lang == l && a.cat() == c).forEach(a -> article(x, a, 0));
        return x.raw("</CategoryOfOthers>").toString();
    }

    private static void article(Xml x, Art a, int order) {
        x.raw("<Article Id=\"" + a.id + "\">").el("Language", LANGS[a.lang]).el("ArticleName", title(a)).el("ArticleDesc", excerpt(a))
            .el("ImageUrl", "/images/" + a.id + ".png").el("ArticleUrl", xmlPath(a)).el("ArticleDate", dateString(a.lang, a.day))
            .el("ArticleHtmlUrl", htmlPath(a));
        if (order > 0) x.el("DisplayOrderTodayNews", "" + order);
        x.el("IsFeatured", "" + a.featured()).el("IsSeparator", "false").el("DateString", dateString(a.lang, a.day)).raw("</Article>");
    }

    static String detail(Art a) {
        Xml x = new Xml("<Article Id=\"" + a.id + "\">").el("Language", LANGS[a.lang]).el("ArticleName", title(a))
            .el("SubArticleName", CAT_NAMES[a.lang][a.cat()]).el("ArticleAuthor", PC[a.lang].replaceAll(".*//", ""))
            .el("ArticleDate", dateString(a.lang, a.day)).el("ArticleContent", content(a)).el("DateString", dateString(a.lang, a.day))
            .raw("<RelatedArticles>");
        for (Art r : related(a))
            x.raw("<Article Id=\"" + r.id + "\">").el("ArticleName", title(r)).el("ArticleUrl", xmlPath(r))
                .el("DateString", dateString(r.lang, r.day)).raw("</Article>");
        return x.raw("</RelatedArticles></Article>").toString();
    }

    static String radio() {
        return new Xml("<Article><Artcle Id=\"" + RADIO_ID + "\">").el("ArticleName", RADIO_TITLE)
            .el("ArticleDate", dateString(0, TODAY_DATE)).el("ArticleMp3Url", RADIO_HOST + "/audio/" + RADIO_ID + ".wav")
            .el("ArticleContent", "<p>" + RADIO_TITLE + "</p>").el("Category", HOT[0]).el("ArticleUrl", radioPage())
            .el("ArticleDuration", "00:00:01").raw("</Artcle></Article>").toString();
    }

    static String radioPage() {
        return RADIO_HOST + dayPath(0, TODAY_DATE).replace("/mmh/articles", "/radio") + RADIO_ID + ".html";
    }

    /** An XML text being built; el appends an element with escaped text (HTML goes in escaped, the app unescapes it). */
    static final class Xml {
        final StringBuilder sb;
        Xml(String start) { sb = new StringBuilder(start); }
        Xml el(String name, String text) {
            sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
            return this;
        }
        Xml raw(Object text) { sb.append(text); return this; }
        public String toString() { return sb.toString(); }
    }

    // ---- pages ----

    static String content(Art a) {
        StringBuilder sb = new StringBuilder("<p>" + title(a) + "</p>");
        List<String> pictures = pictures(a);
        for (int n = 0; n < pictures.size(); n++) {
            String src = PC[a.lang] + "/images/" + pictures.get(n) + ".png", caption = String.format(CAPTION[a.lang], n + 1, title(a));
            // The English site puts each picture, linked to its big version, above its caption in an image container.
            sb.append(a.lang == 2 ? "<div class=\"splitted image-container\"><div class=\"section\"><a href=\"" + src + "\"><img src=\""
                + src + "\"/></a></div><div class=\"section\">" + caption + "</div></div>" : "<p><img src=\"" + src + "\" alt=\"" + caption + "\"/></p>");
        }
        sb.append("<p>").append(BODY[a.lang]).append("</p>");
        if (a.subject == 0) {
            sb.append("<p><a href=\"").append(radioPage()).append("\">").append(RADIO_TITLE).append("</a></p>");
            sb.append("<p><a href=\"").append(DOWNLOAD).append("\">digest.zip</a></p>");
        }
        return sb.toString();
    }

    static String page(Art a) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title(a) + "</title></head><body><h3>" + title(a) + "</h3>"
            + content(a) + "<p>" + RELATED[a.lang] + "</p>" + links(related(a)) + "</body></html>";
    }

    static String listPage(String name, List<Art> list) {
        return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + links(list) + "</body></html>";
    }

    static String radioHtml() {
        return "<html><head><meta charset=\"utf-8\"><title>" + RADIO_TITLE + "</title></head><body><audio controls src=\""
            + RADIO_HOST + "/audio/" + RADIO_ID + ".wav\"></audio></body></html>";
    }

    private static String links(List<Art> list) {
        return list.stream().map(r -> "<p><a href=\"" + PC[r.lang] + htmlPath(r) + "\">" + title(r) + "</a></p>").collect(Collectors.joining());
    }

    // ---- search ----

    static Reply search(int l, String path, Map<String, String> q) {
        boolean en = l == 2;
        String script = path.substring(path.lastIndexOf('/') + 1);
        if (en ? !path.equals("/") : !path.matches("/cgi-bin/(big5/)?search(adv)?\\.php")) return null;
        String words = q.getOrDefault(en ? "q" : "str", "").trim();
        if (words.isEmpty()) return en || !script.equals("searchadv.php") ? null : html(form(l), TODAY_DATE);
        LocalDate from = parseDate(q.get(en ? "from" : "calStartDatePopUp")), to = parseDate(q.get(en ? "to" : "calEndDatePopUp"));
        String cat = q.getOrDefault("ddlCategory", "0"), exclude = q.getOrDefault("txtExcludeString", "").trim();
        boolean any = "1".equals(q.get("rdlSearchCriteria")), titleOnly = "1".equals(q.get("ddlSearchFields"));
        List<String> terms = List.of(words.split("\\s+"));
        List<Art> hits = select(a -> {
            String text = title(a) + (titleOnly ? "" : " " + BODY[a.lang] + " " + CAT_NAMES[a.lang][a.cat()]);
            Predicate<String> in = t -> text.toLowerCase().contains(t.toLowerCase());
            return a.lang == l && (any ? terms.stream().anyMatch(in) : terms.stream().allMatch(in))
                && (exclude.isEmpty() || !in.test(exclude)) && (from == null || !a.day.isBefore(from))
                && (to == null || !a.day.isAfter(to)) && (cat.equals("0") || cat.isEmpty() || cat.equals(CAT_IDS[l][a.cat()]));
        });
        int pages = Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(Math.max(1, toInt(q.get("page"))), pages);
        List<Art> shown = hits.subList((page - 1) * PAGE_SIZE, Math.min(hits.size(), page * PAGE_SIZE));
        Map<String, String> next = new LinkedHashMap<>(q);
        next.remove("page");
        String self = (en ? "/" : script) + "?" + next.entrySet().stream()
            .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&")) + "&page=";
        // Words of the broadcast's title also find its page (gb): a result that is no article.
        boolean radio = l == 0 && page == 1 && RADIO_TITLE.contains(words);
        return html(en ? searchEn(words, hits.size(), shown, page, pages, self) : searchZh(l, hits.size(), shown, page, pages, self, radio), TODAY_DATE);
    }

    private static String searchZh(int l, int total, List<Art> shown, int page, int pages, String self, boolean radio) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + SEARCH_TITLE[l] + "</title></head><body>");
        sb.append("<div id=\"sp_results_stats\">").append("共找到 ").append(total + (radio ? 1 : 0))
            .append(l == 0 ? " 条结果" : " 條結果").append("</div><div id=\"sp_results_listing\">");
        for (Art a : shown) zhRow(sb, l, PC[l] + htmlPath(a), title(a), excerpt(a), CAT_NAMES[l][a.cat()], a.day);
        if (radio) zhRow(sb, l, radioPage(), RADIO_TITLE, RADIO_TITLE, HOT[0], TODAY_DATE);
        sb.append("</div><div id=\"sp_pagenav\"><span class=\"sp_currpage\">").append(page).append("</span>");
        if (page > 1) sb.append("<a class=\"sp_prevpage\" href=\"").append(escape(self + (page - 1))).append("\">&lt;</a>");
        if (page < pages) sb.append("<a class=\"sp_nextpage\" href=\"").append(escape(self + (page + 1))).append("\">&gt;</a>");
        return sb.append("</div></body></html>").toString();
    }

    private static void zhRow(StringBuilder sb, int l, String url, String title, String excerpt, String cat, LocalDate day) {
        sb.append("<dl><dt class=\"sp_title\"><a href=\"").append(url).append("\">").append(title)
            .append("</a></dt><dd class=\"sp_excerpt\">").append(excerpt).append("</dd><dd class=\"sp_meta\">")
            .append(l == 0 ? "类别：" : "類別：").append(cat).append(" | ").append("日期：").append(day).append("</dd></dl>");
    }

    private static String searchEn(String words, int total, List<Art> shown, int page, int pages, String self) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + SEARCH_TITLE[2] + "</title></head><body>");
        sb.append("<div class=\"search-results-text\">").append(total).append(" results for ").append(escape(words))
            .append("</div><ul class=\"search-results-list\">");
        for (Art a : shown)
            sb.append("<li><a href=\"").append(PC[2]).append(htmlPath(a)).append("\"><span class=\"search-result-title\">").append(title(a))
                .append("</span><span class=\"search-result-context\">").append(a.day).append(" \u2014 ").append(excerpt(a)).append("</span></a></li>");
        sb.append("</ul><div class=\"pageNaviBoxNei\">");
        if (page > 1) sb.append("<a class=\"page_element\" href=\"").append(escape(self + (page - 1))).append("\">Previous</a>");
        sb.append("<span class=\"current page_element\">").append(page).append("</span>");
        if (page < pages) sb.append("<a class=\"page_element\" href=\"").append(escape(self + (page + 1))).append("\">Next</a>");
        return sb.append("</div></body></html>").toString();
    }

    private static String form(int l) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + SEARCH_TITLE[l]
            + "</title></head><body><form action=\"searchadv.php\"><select name=\"ddlCategory\" id=\"ddlCategory\"><option value=\"0\">--</option>");
        for (int c = 0; c < 3; c++) sb.append("<option value=\"").append(CAT_IDS[l][c]).append("\">").append(CAT_NAMES[l][c]).append("</option>");
        sb.append("</select><select name=\"ddlSearchFields\" id=\"sp_ddlSearchFields\">");
        String[] fields = l == 0 ? new String[]{"标题和内容", "标题"} : new String[]{"標題和內容", "標題"};
        for (int f = 0; f < 2; f++) sb.append("<option value=\"").append(f).append("\">").append(fields[f]).append("</option>");
        return sb.append("</select></form></body></html>").toString();
    }

    // ---- binary files ----

    /** An 8x8 one-colour PNG whose colour follows the given number. */
    static byte[] png(int id) {
        byte[] raw = new byte[8 * 25];
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++) {
                raw[y * 25 + 1 + x * 3] = (byte) (id * 37);
                raw[y * 25 + 2 + x * 3] = (byte) (id * 71);
                raw[y * 25 + 3 + x * 3] = (byte) 160;
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[512];
        int n = d.deflate(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(z, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One second of a 440 Hz tone, 8 kHz mono 8-bit PCM. */
    static byte[] wav() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        return b.array();
    }

    /** A zip holding the list of the data set's articles. */
    static byte[] zip() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            ZipEntry e = new ZipEntry("digest.txt");
            e.setTime(TODAY_DATE.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
            z.putNextEntry(e);
            for (Art a : ARTICLES) z.write((a.day + " " + title(a) + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return bytes.toByteArray();
    }

    // ---- helpers ----

    static List<Art> select(Predicate<Art> p) {
        return ARTICLES.stream().filter(p).collect(Collectors.toList());
    }

    static Art find(int l, int id) {
        return ARTICLES.stream().filter(a -> a.lang == l && a.id == id).findFirst().orElse(null);
    }

    static List<Art> related(Art a) {
        return select(r -> r.lang == a.lang && r.cat() == a.cat() && r.id != a.id);
    }

    static String title(Art a) { return TITLES[a.lang][a.subject]; }

    /** An article's picture names: the first subject's articles have two. */
    static List<String> pictures(Art a) { return a.subject == 0 ? List.of(a.id + "", a.id + "_2") : List.of(a.id + ""); }

    static String excerpt(Art a) { return title(a) + (a.lang == 2 ? ". " : "。") + BODY[a.lang]; }

    static String xmlPath(Art a) { return dayPath(a.lang, a.day) + a.id + ".xml"; }

    static String htmlPath(Art a) { return dayPath(0, a.day).replace("/mmh", "") + a.id + ".html"; }

    /** The date form the app keys a day by: yyyy年MM月dd日 for the Chinese sites, yyyy-MM-dd for en. */
    static String dateString(int l, LocalDate d) {
        return l == 2 ? d.toString() : String.format("%04d年%02d月%02d日", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    static LocalDate date(String y, String m, String d) {
        try {
            return LocalDate.of(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Accepts y-m-d or y/m/d; anything else means no bound. */
    static LocalDate parseDate(String s) {
        String[] p = s == null ? new String[0] : s.trim().split("[-/]");
        return p.length == 3 ? date(p[0], p[1], p[2]) : null;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** Query parameters, values URL-decoded as UTF-8. */
    static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply xml(String body, LocalDate day) {
        return new Reply("text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8), day);
    }

    static Reply html(String body, LocalDate day) {
        return new Reply("text/html; charset=utf-8", ("<!DOCTYPE html>" + body).getBytes(StandardCharsets.UTF_8), day);
    }

    private PortalData() {}
}
