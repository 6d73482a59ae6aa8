/*
 * Turns stored bookmarks, cached article records and downloaded search pages into app objects and
 * WebView-ready HTML. Bookmark loading reads a serialized ArrayList through a class-restricted
 * ObjectInputStream, then buildArticles keeps only entries whose language, URLs, id and date all
 * resolve. buildDetailHtml assembles a full page from three parts: CSS font-size rules that
 * replaceFontSize later edits in place, an onload script from buildZoomScript that shrinks wide
 * tables and images, and body content passed through styleLinks, resizeEmbeds and, for "en",
 * adjustImageContainers. parseSearchPage routes search pages by their title to parseSearchZh or
 * parseSearchEn, and both use toAbsoluteUrl for result links. The remaining members are standalone
 * helpers for URLs, dates, cache paths, install intents and wrapping innermost tags in CDATA.
 */
package app.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import app.article.cache.ArticleDetailEntity
import app.model.FileInfo
import app.model.SearchEngine
import app.search.LanguageConfig
import app.ui.util.putPrefString
import model.PageNav
import model.ResultItem
import model.SearchResponse
import org.elmeno.elmeno.Bean.BeanSerializableBookmark
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.vo.news.Article
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import util.file.FileManager
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Matcher
import java.util.regex.Pattern

object ArticleHtmlParser {

	/**
	 * Matches a tag whose name starts with an uppercase ASCII letter and has at least three
	 * characters, with the same name in the closing tag through the backreference. Group 2 is the
	 * shortest non-empty body up to the first matching close, so "<Item><Name>x</Name></Item>"
	 * matches as a whole with group 2 "<Name>x</Name>".
	 */
	private const val TAG_REGEX = "<([A-Z]\\w{2,})>([\\s\\S]{1,}?)</\\1>"
	private const val CDATA_START = "<![CDATA["
	private const val CDATA_END = "]]>"

	/**
	 * Reads the bookmark list from a fixed file under the external storage root. Any failure, such
	 * as a missing file, a rejected class or a top-level object that is not an ArrayList, is
	 * printed and leaves bookmarks null, which buildArticles turns into an empty list.
	 */
	public fun loadCollections(): List<Article> {
		var bookmarks: ArrayList<BeanSerializableBookmark>? = null
		try {
			val dir = Environment.getExternalStorageDirectory()
			val file = File(dir, "ElmeNo/collections.dat")
			FileInputStream(file).use { stream ->
				bookmarkInputStream(stream).use { objectInputStream ->
					bookmarks = objectInputStream.readObject() as ArrayList<BeanSerializableBookmark>
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return buildArticles(bookmarks)
	}

	/**
	 * Same decoding as loadCollections but from a content URI; a null stream from the resolver
	 * skips reading and yields an empty list.
	 */
	fun loadCollectionsFromUri(context: Context, uri: Uri): List<Article> {
		var bookmarks: ArrayList<BeanSerializableBookmark>? = null
		try {
			val contentResolver = context.contentResolver
			val inputStream: InputStream? = contentResolver.openInputStream(uri)
			if (inputStream != null) {
				inputStream.use { stream ->
					bookmarkInputStream(stream).use { objectInputStream ->
						bookmarks = objectInputStream.readObject() as ArrayList<BeanSerializableBookmark>
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return buildArticles(bookmarks)
	}

	/**
	 * Wraps the stream so deserialization resolves only the class names in allowedClasses. Any
	 * other name, array types included, makes resolveClass throw InvalidClassException, which the
	 * callers' catch turns into an empty result.
	 */
	private fun bookmarkInputStream(input: InputStream): ObjectInputStream =
		object : ObjectInputStream(input) {
			private val allowedClasses = setOf(
				BeanSerializableBookmark::class.java.name,
				"java.util.ArrayList",
				"java.util.Date",
				"java.lang.String",
				"java.lang.Number",
				"java.lang.Integer",
				"java.lang.Long",
				"java.lang.Short",
				"java.lang.Byte",
				"java.lang.Double",
				"java.lang.Float",
				"java.lang.Boolean",
				"java.lang.Character"
			)

			override fun resolveClass(desc: ObjectStreamClass): Class<*> {
				if (desc.name !in allowedClasses) {
					throw InvalidClassException(desc.name, "Unsupported class in collections data")
				}
				return super.resolveClass(desc)
			}

			// Dynamic proxy descriptors are refused whatever interfaces they name.
			override fun resolveProxyClass(interfaces: Array<out String>): Class<*> {
				throw InvalidClassException("Unsupported proxy class in collections data")
			}
		}

	/**
	 * Maps each bookmark to an Article or drops it: mapNotNull keeps only bookmarks whose
	 * language, article URL, image URL, id and date string all come out non-empty. A null list
	 * gives an empty result.
	 */
	private fun buildArticles(bookmarks: ArrayList<BeanSerializableBookmark>?): List<Article>  {
		val articles = (bookmarks)?.mapNotNull { bookmark ->
			var articleLanguage = ""
			var articleUrl = ""
			var imageUrl = ""
			var articleId = ""
			var dateString = ""
			// For .xml links the site prefixes are stripped below, so the stored URLs become paths
			// relative to the matched site; other links keep their full form.
			val isXml = bookmark.articleUrl.endsWith(".xml", ignoreCase = true)

			// A URL that LanguageConfig cannot match leaves the language and both URLs empty, so
			// that bookmark is dropped.
			val languageInfo = LanguageConfig.findSiteByUrl(bookmark.articleUrl)
			if (languageInfo != null) {
				articleLanguage = languageInfo.name
				articleUrl = bookmark.articleUrl
				if (isXml)
					articleUrl = articleUrl.replace(languageInfo.url, "")
				imageUrl = bookmark.articleImageUrl
				if (isXml)
					imageUrl = imageUrl.replace(languageInfo.pcUrl, "")
			}
			// The dot is unescaped and matches any character. The id is the first digit run that
			// follows a slash and precedes one character and "xml"; with no such run the id stays
			// empty and the bookmark is dropped.
			val pattern = Regex("""/(\d+).xml""") // 捕获连续数字
			val match = pattern.find(bookmark.articleUrl)
			articleId =  match?.groupValues?.get(1) ?: ""

			// The bookmark date is reparsed from chineseDateFormat into underscoreFormat with a
			// fixed midnight time suffix; an unparsable date leaves dateString empty and drops the
			// bookmark.
			val articleDate = DateUtils.parseDate(bookmark.articleDate, DateUtils.chineseDateFormat)
			if (articleDate != null) {
				dateString = DateUtils.formatTime(articleDate, DateUtils.underscoreFormat) + "T00:00:00"
			}

			AppLogger.log("language = $articleLanguage, articleId = $articleId, articleDate = $dateString, articleUrl = $articleUrl, imageUrl = $imageUrl")
			val article = if (articleLanguage.isNotEmpty() && articleUrl.isNotEmpty() && imageUrl.isNotEmpty() && articleId.isNotEmpty() && dateString.isNotEmpty())
				Article(
					articleId = articleId,
					language = articleLanguage,
					articleName = bookmark.articleName,
					articleDesc = bookmark.articleDescription,
					imageUrl = imageUrl,
					articleUrl = articleUrl,
					dateString = dateString,
					articleHtmlUrl = null,
					displayOrderTodayNews = null,
					isFeatured = false,
					isSeparator = false,
					articleDate = bookmark.articleDate
				)

			else null
			// Only kept articles get these flags: they are marked bookmarked, unread and uncached,
			// and they carry the original bookmark date.
			article?.apply {
				isRead = false
				isBookmarked = true
				bookmarkDate = bookmark.bookmarkDate
				isCached = false
			}
		} ?: emptyList()

		return articles
	}

	/**
	 * Byte form of the UTF-8 byte order mark, compared by stripBom.
	 */
	private val UTF8_BOM = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())

	/**
	 * Turns a bracketed video marker into an HTML video element. For example, "[video url=a.mp4
	 * image=b.jpg]" loses its closing bracket, gains "<video controls", renames url to src and
	 * image to poster, and ends as "<video controls src=a.mp4 poster=b.jpg/>". Other attributes
	 * are copied unchanged.
	 */
	private object VideoTagConverter : (MatchResult) -> CharSequence {
		override fun invoke(match: MatchResult): CharSequence {
			val originalTag = match.value
			val htmlTag = originalTag.removeSuffix("]")
				.replace("[video", "<video controls")
				.replace("url=", "src=")
				.replace("image=", "poster=")
			return "$htmlTag/>"
		}
	}

	/**
	 * Builds the whole detail page as one string. The font-size rules written here are the exact
	 * text that replaceFontSize searches for, so changing their wording breaks later size changes.
	 * Title, subtitle and author go in a zoomHead div, the article body goes in a zoomBody div,
	 * and the body's onload calls the myFunction defined by buildZoomScript.
	 */
	fun buildDetailHtml(
		context: Context,
		detailArticleInDb: ArticleDetailEntity,
		fontSize: Int,
		cssFontFlag: Boolean,
		fontCssName: String,
		backgroundColor: String,
		textColor: String,
		articleNameColor: String,
		articleLanguage: SearchEngine,
		isDarkMode: Boolean
	): String {
		val metrics = ScreenMetrics.getMetrics(context)
		// Converts 90% of the screen width to CSS pixels. For example, 1080 px at density 2.625
		// gives 1080*9/10 = 972, then *100 = 97200, then /262.5 = 370. The integer steps run
		// before the float division, so the 9/10 step truncates.
		val maxContentWidth = (metrics.widthPixels * 9 / 10 *100/(metrics.density *  100)).toInt()

		val htmlBuilder = StringBuilder()
		htmlBuilder.append("<!DOCTYPE html><html>")
		htmlBuilder.append("<head>")
		if (cssFontFlag && fontCssName.isNotEmpty()) {
			htmlBuilder.append(
				"<link href=\"file:///android_asset/${fontCssName}\" rel=\"stylesheet\" type=\"text/css\"/>"
			)
		}
		htmlBuilder.append("<style>")
		var styleBuilder = StringBuilder()
		// The two branches write the two layouts replaceFontSize recognizes: with a web font each
		// rule ends in "font-family:'MyWebFont';}", otherwise in "%;}".
		if (cssFontFlag && fontCssName.isNotEmpty()) {
			styleBuilder.append("head{font-size:")
				.append(fontSize)
				.append("%;font-family:'MyWebFont';}body{font-size:")
				.append(fontSize)
				.append("%;font-family:'MyWebFont';}")
		}else {
			styleBuilder.append("head{font-size:")
				.append(fontSize).append("%;}body{font-size:")
				.append(fontSize).append("%;}")
		}
		htmlBuilder.append(styleBuilder.toString())//样式：正文大小，必须用百分比
			.append("table,td,th{max-width:")
			.append(maxContentWidth)
			.append("px;}img{max-width:")
			.append(maxContentWidth)
			.append("px; width:expression(this.width>")
			.append(maxContentWidth)
			.append("? \"").append(maxContentWidth).append("px\":this.width)}a")
		// For gb and b5 the trailing "a" appended above becomes the selector "a,p", letting links
		// and paragraphs break between any characters so long unspaced text wraps.
		if (articleLanguage.name == "gb" || articleLanguage.name == "b5") {
			htmlBuilder.append(",p{word-wrap:break-word;word-break:break-all;}")
			htmlBuilder.append("</style>")
		} else {
			htmlBuilder.append("</style>")
		}

		// scaleFactor is density times 100 truncated to an integer, for example 262 for density
		// 2.625, so the script can compare widths in device pixels.
		htmlBuilder.append(buildZoomScript(metrics.widthPixels, (metrics.density * 100).toInt()))
			.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
			.append("<meta http-equiv=\"Cache-Control\" content=\"no-transform, no-cache\"/>")
            .append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes, initial-scale=1.0, minimum-scale=1.0, maximum-scale=5.0\"/>")//手动输入缩放大小，受屏幕密度,这里是和字大小对应
        htmlBuilder.append("<div id=zoomHead>")//控制标题是否缩放
		htmlBuilder.append("<h3 align=\"center\" style=\"color:#${articleNameColor};\">")

		val articleName = detailArticleInDb.articleName
		if (articleName.isNotEmpty()) {
			// In dark mode, links in the title take the title color, while links in the body get a
			// fixed color further down.
			val nameText = if (isDarkMode) {
				val linkColor = "#${articleNameColor}"
				styleLinks(articleName, linkColor)
			} else {
				articleName
			}
			htmlBuilder.append("<p align=\"center\">${nameText}</p>")
		}
		htmlBuilder.append("</h3>")
		val subArticleName = detailArticleInDb.subArticleName
		if (!subArticleName.isNullOrEmpty() && subArticleName.isNotEmpty())
			htmlBuilder.append("<p align=\"center\">${subArticleName}</p>")
		val articleAuthor = detailArticleInDb.articleAuthor
		if (!articleAuthor.isNullOrEmpty() && articleAuthor.isNotEmpty())
			htmlBuilder.append("<p align=\"left\">${articleAuthor}</p>")
		htmlBuilder.append("</div>")
		htmlBuilder.append("</head>")
		htmlBuilder.append("<br/>")
		htmlBuilder.append("<body onload=\"myFunction()\" bgcolor=\"#${backgroundColor}\" text=\"$textColor\">")
		htmlBuilder.append("<div id=zoomBody>")

		// Content is styled first, then its embeds are resized, then for en its image containers
		// are adjusted. Each step reparses with Jsoup and returns only the body's inner HTML, so
		// the fragment never gains its own html or head wrapper.
		val cnt = detailArticleInDb.articleContent
		val data = cnt?.data
		if (data != null) {
			val content = if (isDarkMode) {
				styleLinks(data, "#ffcc00")
			} else {
				data
			}

			val resizedContent = resizeEmbeds(content, maxContentWidth, articleLanguage)
			if(articleLanguage.name == "en")
				htmlBuilder.append(adjustImageContainers(resizedContent))
			else htmlBuilder.append(resizedContent)
		}

		htmlBuilder.append("</div>")
		htmlBuilder.append("</body>")
		htmlBuilder.append("</html>")

		return htmlBuilder.toString()
	}

	/**
	 * Emits myFunction, which works in device pixels: a displayed width is the element width times
	 * scaleFactor/100, compared against 90% of the screen width. With 1080 px and scaleFactor 262
	 * the limit is 972. A table of width 400 (1048 device px) is set to 972*100/262 = 371. In each
	 * row whose images sum above 972, every image is scaled by 972/sum.
	 */
	fun buildZoomScript(maxWidthPx: Int, scaleFactor: Int): String {
		val adjustedMaxWidth = (maxWidthPx * 9 / 10)

		val tableLoopStart = "var mytables=document.getElementsByTagName(\"table\");var mytablepics;var totalPicWidth;for(var i=0;i<mytables.length;i++){"

		val checkTableWidth = "if(mytables[i].width*$scaleFactor/100>$adjustedMaxWidth){mytables[i].width=$adjustedMaxWidth*100/$scaleFactor;"

		val rowLoopStart = "for(var j=0;j<mytables[i].rows.length;j++){totalPicWidth=0;mytablepics=mytables[i].rows[j].getElementsByTagName(\"img\");for(var k=0;k<mytablepics.length;k++){"

		val calcTotalWidth = "totalPicWidth+=mytablepics[k].width*$scaleFactor/100;"

		val checkRowWidth = "if(totalPicWidth>$adjustedMaxWidth){for(var k=0;k<mytablepics.length;k++){"

		val adjustPicWidth = "mytablepics[k].width=mytablepics[k].width*$adjustedMaxWidth/totalPicWidth;"

		// Afterwards every image in the document, including those in tables, is checked on its
		// own. An oversize image gets width and height scaled by the same ratio so its aspect
		// ratio stays, whereas row images above only get new widths.
		val singleImageLoop = "var myimages=document.images;for(var m=0;m<myimages.length;m++){"

		val calcImageWidth = "totalPicWidth=myimages[m].width*$scaleFactor/100;"

		val checkImageWidth = "if(totalPicWidth>$adjustedMaxWidth){"

		val adjustImageWidth = "myimages[m].width=myimages[m].width*$adjustedMaxWidth/totalPicWidth;"

		val adjustImageHeight = "myimages[m].height=myimages[m].height*$adjustedMaxWidth/totalPicWidth;"


		// The appends are indented to mirror the braces they open and close. Lines starting with a
		// dot continue the previous call, so the output order is exactly the written order.
		return buildString {
			append("<script type=\"text/javascript\">function myFunction()")
			append("{")// 表格处理	
				.append(tableLoopStart)
					.append(checkTableWidth)
						.append("}")
					.append(rowLoopStart)
						.append(calcTotalWidth)
						.append("}")
					.append(checkRowWidth)
						.append(adjustPicWidth)
						.append("}")
					.append("}")
				.append("}")
				.append("}")// 独立图片处理
			append(singleImageLoop)
				.append(calcImageWidth)
					.append(checkImageWidth)
							append(adjustImageWidth)
							append(adjustImageHeight)
						.append("}")// 关闭checkImageWidth
					.append("}")// 关闭独立图片的for循环
				.append("}")// 关闭myFunction
				.append("</script>")
			}
	}	

	/**
	 * Works on each element having both the splitted and image-container classes. It centers the
	 * element and wraps every non-empty .section after the first in italics behind a line break.
	 * It then replaces the container's content with just those sections' outer HTML, which drops
	 * anything else inside it.
	 */
	private fun adjustImageContainers(content: String): String {
		val doc = Jsoup.parse(content)

		val containers = doc.select(".splitted.image-container")
		for (container in containers) {
			container.attr("style", "text-align:center;")
			val imageSection = container.select(".section")
			val count = imageSection.size
			for (i in 1 until count) {
				if(imageSection[i].html().length > 0){
					imageSection[i].html("<i><br/>" + imageSection[i].html() + "</i>")
				}
			}
			container.html(imageSection.outerHtml())
		}
		return doc.body().html()
	}

	// 工具方法合集
	fun replaceFontSize(data: String, newSize: Int, isCachedOffline: Boolean, fontCssName: String): String {
		// 查找head和body段落的font-size样式
		val markers = arrayOf("head{font-size:", "body{font-size:", "%;}", ";}")
		// Finds the head rule, then the body rule after it, then the end of the body size: "%;}"
		// in the plain layout, or ";}" in the font layout. Plain example with 120: the prefix
		// through "head{font-size:" plus "120%;}body{font-size:120" plus the tail from "%;}" gives
		// "head{font-size:120%;}body{font-size:120%;}". If any marker is missing, the data is
		// returned unchanged.
		val headStart = data.indexOf(markers[0], 0)
		val bodyStart = data.indexOf(markers[1], headStart )
		val stylesEnd = data.indexOf(if(isCachedOffline && fontCssName.isNotEmpty()) markers[3] else markers[2], bodyStart)
		if (headStart == -1 || bodyStart == -1 || stylesEnd == -1) {
			return data
		}
		// 构建替换内容
		val styleBuilder = StringBuilder()
		// 添加原始style标签头部分
		styleBuilder.append(data.substring(0, headStart + markers[0].length))
		// 添加新样式
		if (isCachedOffline && fontCssName.isNotEmpty()){
			// In the font layout the search stopped at the ";}" after the family name, so the
			// family is rewritten here without its closing ";}", which the copied tail supplies.
			styleBuilder.append(newSize).append("%;font-family:'MyWebFont';}")
				.append("body{font-size:").append(newSize).append("%;font-family:'MyWebFont'")
		}else {
			styleBuilder.append(newSize).append("%;}")
				.append("body{font-size:").append(newSize)
		}

		// 添加原始body余部分
		styleBuilder.append(data.substring(stylesEnd))
		return styleBuilder.toString()
	}

	/**
	 * Returns the first digit run between a slash and any character followed by "html"; for
	 * example, "/news/123.html" gives "123", and no match gives an empty string.
	 */
	fun extractArticleId(url: String): String {
		val pattern = Regex("""/(\d+).html""") // 捕获连续数字
		val result = pattern.find(url)
		return if (result != null && result.groupValues.size >= 2) {
			result.groupValues[1]
		} else {
			""
		}
	}

	fun createInstallIntent(context: Context, newApkFile: FileInfo): Intent {
		val intent = Intent(Intent.ACTION_VIEW)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			val apkUri =
				if (FileManager.isScopedStorage()) newApkFile.uri
				else FileProvider.getUriForFile(
					context,
					context.applicationContext.packageName + ".fileProvider",
					File(newApkFile.filePath)
				)
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
		} else {
			intent.setDataAndType(Uri.fromFile(File(newApkFile.filePath)), "application/vnd.android.package-archive")
		}
	}

	// 样式注入系统
	private fun styleLinks(html: String, colorHex: String): String {
		// Links with no child elements, or that already have a style attribute, get their whole
		// style replaced by an underline in the given color. Links wrapping elements instead have
		// their font descendants recolored and the align attribute removed from images inside
		// them.
		val doc = Jsoup.parse(html)

		// 1. 处理所有a标签
		val links = doc.select("a")
		for (link in links) {
			if (link.childrenSize() == 0 || link.hasAttr("style")) {
				link.attr("style", "text-decoration: underline; color:$colorHex;")
				continue
			}
			val fonts = link.select("font")
			for (font in fonts) {
				font.attr("color", colorHex)
			}
			val imgs = link.select("img")
			for (img in imgs) {
				img.removeAttr("align")
			}
		}
		return doc.body().html()
	}

	/**
	 * Sets iframes and videos to maxContentWidth wide and keeps their height-to-width ratio; the
	 * scaling (max/old)*old reduces to about maxContentWidth, give or take float truncation.
	 * Example: max 370 and 640x360 give width 370 and height 370*0.5625 = 208. A missing or zero
	 * height uses ratio 0.8. A missing or non-numeric width gives max wide and max*4/5 high, which
	 * is 296 here.
	 */
	private fun resizeEmbeds(html: String, maxContentWidth: Int, searchEngine: SearchEngine): String {
		// 0.视频子标签有问题，'[video alimg= image= url= videosize= videoheight=]'转换成video标签
		val tempHtml = if(searchEngine.name == "en") """\[video .*?]""".toRegex().replace(html, VideoTagConverter) else html
		// 1. 解析HTML
		val doc = Jsoup.parse(tempHtml)

		// 2. 处理iframe标签
		val iframes = doc.select("iframe")
		// Elements.hasAttr is true when any selected iframe has allowfullscreen, and then all
		// iframes are resized; if none has it, none are touched.
		if (iframes.isNotEmpty() && iframes.hasAttr("allowfullscreen")) for (iframe in iframes) {
			val oldWidth = iframe.attr("width").toIntOrNull() ?: 0
			val newHeight: Int
			val oldHeight = iframe.attr("height").toIntOrNull() ?: 0
			if (oldWidth > 0) {
				val newWidth = ((maxContentWidth / oldWidth.toFloat()) * oldWidth).toInt()
				iframe.attr("width", newWidth.toString())
				newHeight = (newWidth * (if (oldHeight > 0) (oldHeight / oldWidth.toFloat()) else 0.8f)).toInt()
			}else{
				iframe.attr("width", maxContentWidth.toString())
				newHeight = maxContentWidth * 4 / 5
			}

			iframe.attr("height", newHeight.toString())
		}

		// 3. 处理video标签
		val videos = doc.select("video")
		for (videoElement in videos) {
			// In en pages, a video directly inside a span whose class attribute is exactly
			// "section" gives that span a small vertical padding.
			if(searchEngine.name == "en"){
				val parentSpan = videoElement.parent()
				if(parentSpan != null && parentSpan.normalName() == "span" && parentSpan.className() == "section"){
					parentSpan.attr("style", "padding:1px 0px;")
				}
			}
			val oldVideoWidth = videoElement.attr("width").toIntOrNull() ?: 0
			val newVideoHeight: Int
			val oldVideoHeight = videoElement.attr("height").toIntOrNull() ?: 0
			if (oldVideoWidth > 0) {
				val newVideoWidth = ((maxContentWidth / oldVideoWidth.toFloat()) * oldVideoWidth).toInt()
				videoElement.attr("width", newVideoWidth.toString())
				newVideoHeight = (newVideoWidth * (if (oldVideoHeight > 0) (oldVideoHeight / oldVideoWidth.toFloat()) else 0.8f)).toInt()
			}else{
				videoElement.attr("width", maxContentWidth.toString())
				newVideoHeight = maxContentWidth * 4 / 5
			}
			videoElement.attr("height", newVideoHeight.toString())
		}
		return doc.body().html()
	}

	/**
	 * Stores the raw result string in app preferences under the key SEARCH_RESULT.
	 */
	fun saveSearchResult(result: String) {
		MyApp.appContext.putPrefString("SEARCH_RESULT", result)
	}

	/**
	 * Orders strings in reverse natural order, so sorting puts the lexically largest first; this
	 * equals newest first only for zero-padded, year-first date strings.
	 */
	class ArticleDateComparator : Comparator<String> {
		override fun compare(date1: String, date2: String): Int {
			return compareValues(date2, date1)//降序排列
		}
	}


	/**
	 * Prefers the app's external cache when external storage is mounted or built in, and falls
	 * back to the internal cache when externalCacheDir is null.
	 */
	fun getDiskCachePath(context: Context): String {
		AppLogger.log("PROCESS: getDiskCachePath()...............")
		return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
			// externalCacheDir可能为空，此时使用内部缓存目录
			context.externalCacheDir?.path ?: context.cacheDir.path
		} else {
			context.cacheDir.path
		}
	}

	/**
	 * Returns null for empty or .xml input, or when no "/articles/" path with three numeric
	 * segments is found. On a match, the first value is "/articles/" plus those segments with a
	 * trailing slash, the second is just the segments with the slash, and the third is the digits
	 * before ".htm" or ".html". An optional prefix ending in hyphens may precede the digits.
	 */
	fun parseArticleUrl(pcUrl: String): Triple<String, String, String>? {
		if (pcUrl.isEmpty() || pcUrl.endsWith(".xml", ignoreCase = true)) return null

		// 该正则表达式可以将文件名中含中文的链接也判断进去
		val match = """(/articles/(\d{4}/\d{1,2}/\d{1,2}/))((.*-+)?((\d+).html?))""".toRegex()
			.find(pcUrl)

		return match?.groupValues
			?.takeIf { it.size >= 7 }
			?.let { groups ->
				Triple(groups[1], groups[2], groups[6]) // [1]=整体路径, [2]=日期路径, [6]=文章编号
			}
	}

	// 去掉字符串开头的UTF-8 BOM
	fun stripBom(result: String): String {
		// Encodes with the default charset, UTF-8 on Android, so a leading U+FEFF becomes the
		// three BOM bytes. Only the first three bytes are compared, and the rest are decoded back;
		// a string without the mark is returned as is.
		val bytes = result.toByteArray()
		return if (bytes.size >= 3 && bytes.copyOfRange(0, 3).contentEquals(UTF8_BOM)) {
			String(bytes.copyOfRange(3, bytes.lastIndex + 1))
		} else {
			result
		}
	}

	/**
	 * Treats only status 200 as existing, and any exception, such as a malformed URL or no
	 * network, returns false. Reading responseCode performs the request, so this call blocks and
	 * must stay off the main thread.
	 */
	fun isRemoteFileExist(url: String): Boolean {
		try {
			val connection = URL(url).openConnection() as HttpURLConnection
			System.out.println("isRemoteFileExist: responseCode = " + connection.responseCode)
			return (connection.responseCode == HttpURLConnection.HTTP_OK).also { connection.disconnect() }
		} catch (ignored: Exception) {
			return false
		}
	}

	/**
	 * Skips a null list, null articles, and null or empty date strings. Under
	 * ArticleDateComparator the largest remaining string comes first and is returned; when nothing
	 * is left the result is empty.
	 */
	fun getLatestDateString(articles: List<Article?>?): String {
		val dateStringList = articles?.map { it?.dateString }
		val dateStringArray = dateStringList?.filterNotNull()?.filter { it.isNotEmpty() }
		val sortedDateArray = dateStringArray
			?.sortedWith(ArticleDateComparator())

		val newestDateString = sortedDateArray
			?.firstOrNull() ?: ""

		AppLogger.log("PROCESS: parseDateStringFromTodayNewsList = " + newestDateString)
		return newestDateString
	}

	// 统一搜索页解析入口
	fun parseSearchPage(html: String): SearchResponse? {
		// parseTitle removes spaces, so these constants are matched against the space-free title.
		// Each escaped title selects parseSearchZh, the second with isCN true; the plain-text
		// title selects parseSearchEn, and any other page returns null.
		val title = parseTitle(html)
		return when (title) {
			"\u6587\u7ae0\u6aa2\u7d22-\u6cd5\u8f2a\u5927\u6cd5\u660e\u6167\u7db2" -> {
				parseSearchZh(html, false)
			}
			"\u6587\u7ae0\u68c0\u7d22-\u6cd5\u8f6e\u5927\u6cd5\u660e\u6167\u7f51" -> {
				parseSearchZh(html, true)
			}
			"FalunDafa-Elmeno.org" -> parseSearchEn(html)
			else -> null
		}
	}

	/**
	 * Reads a result page by fixed element ids: stats from sp_results_stats, one result per dl in
	 * sp_results_listing, and paging from sp_pagenav. Missing ids give empty strings or lists
	 * rather than errors.
	 */
	fun parseSearchZh(html: String, isCN: Boolean): SearchResponse {
		AppLogger.log("parseHtmlSearchZh-----start")
		val doc = Jsoup.parse(html)

		// 1. 解析搜索概要信息
		val spResultStats = doc?.getElementById("sp_results_stats")?.childNodes()
			?.filterNot { it.toString().contains("<!--") }
			?.joinToString("")?.replace("\n", "") ?: ""
		AppLogger.log("spResultStats = $spResultStats")

		val items = mutableListOf<ResultItem>()
		// 2. 解析搜索列表
		AppLogger.log("Search list result = \n")
		val resultListing = doc?.getElementById("sp_results_listing")

		val spSearchList: List<Element> = resultListing?.getElementsByTag("dl") ?: emptyList()
		for (i in spSearchList.indices) {
			val spTitle: String
			val spUrl: String
			val psp_title = spSearchList[i].getElementsByClass("sp_title").firstOrNull()
			if (psp_title != null) {
				// The title is the inner HTML of the first child of .sp_title, so markup in it is
				// kept, and the URL is that child's href. toAbsoluteUrl returns empty for
				// root-relative hrefs, and the check below then drops the item.
				spTitle = psp_title.childNodes().firstOrNull()?.childNodes()?.joinToString("")?.trim() ?: ""
				spUrl = (psp_title.childNodes().firstOrNull()?.attr("href")?.trim() ?: "").let { href ->
					toAbsoluteUrl(href)
				}
			} else {
				spTitle = ""
				spUrl = ""
			}

			val psp_excerpt = spSearchList[i].getElementsByClass("sp_excerpt").firstOrNull()
			val spExcept = psp_excerpt?.childNodes()?.joinToString("")?.trim() ?: ""

			val psp_meta = spSearchList[i].getElementsByClass("sp_meta").firstOrNull()
			var spMetaCategory = ""
			var spMetaData = ""
			if (psp_meta != null) {
				// Meta text is split on "|". The category is the first part after the separator
				// character, and the date is the last part only when there are at least two parts;
				// a part without that character is kept whole.
				val spMetaList = psp_meta.text()?.split("|")
				if (spMetaList != null) {
					spMetaCategory = if (spMetaList.isNotEmpty()) spMetaList[0].substringAfter("\uff1a") else ""
					spMetaData = if (spMetaList.size > 1) spMetaList[spMetaList.size - 1].substringAfter("\uff1a") else ""//总是显示最后一个数据
				}
			}

			AppLogger.log("  ${i + 1} -> spTitle = $spTitle" +
					"\n    spUrl = $spUrl" +
					"\n    spExcept = $spExcept" +
					"\n    spMetaCategory = $spMetaCategory" +
					"\n    spMetaDate = $spMetaData"
			)
			if (spTitle.isNotEmpty() && spUrl.isNotEmpty()) {
				items.add(ResultItem(spTitle, spUrl, spExcept, spMetaData, spMetaCategory, false))
			}
		}

		// 3. 解析分页
		AppLogger.log("Search navigator = \n")
		val spPageNav = doc?.getElementById("sp_pagenav")
		var spCurrPage = spPageNav?.getElementsByClass("sp_currpage")?.firstOrNull()?.ownText() ?: ""
		var spPrevPage = ""
		var spNextPage = ""
		// Only direct element children of the nav are checked. The previous link stays as its raw
		// href, while a non-empty next href gets the GB or B5 search base prepended, chosen by
		// isCN.
		spPageNav?.childNodes()?.filterIsInstance<Element>()?.forEach { element ->
			if (element.hasClass("sp_prevpage")) {
				spPrevPage = element.attr("href") ?: ""
			}
			if (element.hasClass("sp_nextpage")) {
				spNextPage = element.attr("href") ?: ""
				if (spNextPage.isNotEmpty())
					spNextPage = LanguageConfig.getSiteForLanguage(if (isCN) LanguageConfig.Language.LANGUAGE_GB else LanguageConfig.Language.LANGUAGE_B5).baseSearchUrl + spNextPage
			}
		}

		AppLogger.log("  -> spCurrPage = $spCurrPage" +
				"\n    spPrevPage = $spPrevPage" +
				"\n    spNextPage = $spNextPage"
		)
		AppLogger.log("parseHtmlSearchZh-----end")
		return SearchResponse(
			spResultsStats = spResultStats,
			spResultsListing = items,
			spPageNav = PageNav(spCurrPage = spCurrPage, spNextPage = spNextPage, spPrevPage = spPrevPage)
		)
	}

	/**
	 * Reads the English result page by CSS classes: each anchor directly under an li of
	 * .search-results-list is one result, and its context text is split on the spaced dash
	 * separator.
	 */
	fun parseSearchEn(html: String): SearchResponse {
		AppLogger.log("parseHtmlSearchZh-----start")
		val doc = Jsoup.parse(html)

		// 1. 解析搜索概要信息
		val spResultStats = doc.select(".search-results-text").text() ?: ""
		AppLogger.log("element1-result = $spResultStats")

		val items = mutableListOf<ResultItem>()
		// 2. 解析搜索列表
		AppLogger.log("Search list result = \n")
		val spSearchList = doc.select(".search-results-list>li>a")

		val spTitleRegex = Regex("\\d{4}-\\d{2}-\\d{2}")
		var i = 1
		for (item in spSearchList) {
			var spTitle = ""
			var spUrl = ""
			var spMetaCategory = ""
			spUrl = item.attr("href")?.trim() ?: ""
			spUrl = toAbsoluteUrl(spUrl)

			spTitle = item.select(".search-result-title").html()
			val psp_except = item.select(".search-result-context").html()
			val spExceptList = psp_except.split(" \u2014 ")
				.map { it.trim() }
			// When the first part contains a four-two-two digit pattern, it becomes the category,
			// with em turned into b. With more than two parts the excerpt is the rest rejoined;
			// with two parts it is the second; with one part it is that part, so a lone part can
			// be both category and excerpt.
			spMetaCategory = if(spExceptList.isNotEmpty() && spTitleRegex.containsMatchIn(spExceptList[0]))
								spExceptList[0].replace("<em>", "<b>").replace("</em>", "</b>")
							else
								""
			val spExceptText: String = if(spExceptList.size > 2) {
					spExceptList.subList(1, spExceptList.size).joinToString(" \u2014 ")
			} else if(spExceptList.size == 2){
				spExceptList[1]
			} else if(spExceptList.size == 1){
				spExceptList[0]
			} else ""

			val spExcept = spExceptText.replace("<em>", "<b>").replace("</em>", "</b>")

			AppLogger.log(
				"  ${i++} -> spTitle = $spTitle" +
						"\n    spUrl = $spUrl" +
						"\n    spExcept = $spExcept" +
						"\n    spMetaCategory = " +
						"\n    spMetaDate = $spMetaCategory"
			// -- en检索结果中，日期等于spMetaCategory
			)
			// The category goes in the fourth ResultItem slot, where parseSearchZh puts its date,
			// and the fifth slot stays empty.
			if (spTitle.isNotEmpty() && spUrl.isNotEmpty()) {
				// -- en检索结果中，日期等于spMetaCategory
				items.add(ResultItem(spTitle, spUrl, spExcept, spMetaCategory, "", false))
			}
		}

		// 3. 解析分页
		AppLogger.log("Search navigator = \n")
		var spCurrPage = ""
		var spPrevPage = ""
		var spNextPage = ""
		// The previous page is always empty here; the current page is the text of elements having
		// both the current and page_element classes.
		val spPageNav = doc.select(".pageNaviBoxNei")
		if (spPageNav.isNotEmpty()) {
			val pagingCurrent = spPageNav.select(".current.page_element")
			spCurrPage = pagingCurrent?.text() ?: ""
			spPrevPage = ""
			val pagingLinks = spPageNav.select(".page_element")
			// The next link is found by its text "Next". Its relative href is then prefixed with
			// the EN search base.
			val nextLink = pagingLinks?.firstOrNull { element -> element.text() == "Next" }
			if (nextLink != null) {
				spNextPage = nextLink.attr("href")
				if (spNextPage.isNotEmpty())
					spNextPage = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_EN).baseSearchUrl.removeSuffix("/") + spNextPage
			}
		}

		AppLogger.log("  -> spCurrPage = $spCurrPage" +
				"\n    spPrevPage = $spPrevPage" +
				"\n    spNextPage = $spNextPage"
		)
		AppLogger.log("parseHtmlSearchEn-----end")
		return SearchResponse(
			spResultsStats = spResultStats,
			spResultsListing = items,
			spPageNav = PageNav(spCurrPage = spCurrPage, spNextPage = spNextPage, spPrevPage = spPrevPage)
		)
	}

	/**
	 * 提取HTML页面标题
	 * @param html 网页的HTML字符串
	 * @return 去掉空格后的页面标题，如果无法解析则返回空字符串
	 */
	fun parseTitle(html: String): String {
		// 使用Jsoup解析HTML字符串为Document对象
		val doc = Jsoup.parse(html)
		// 获取<title>标签的文本内容并去掉空格
		val title = doc?.getElementsByTag("title")
			?.text()
			?.replace(" ", "")
		// 返回结果，如果无法提取则返回空字符串
		return title ?: ""
	}

	// URL处理函数
	fun toAbsoluteUrl(originalUrl: String, isCN: Boolean = false): String {
		var originUrl = originalUrl
		if (originUrl.isEmpty()) return ""
		if (!originUrl.startsWith("https://") && !originUrl.startsWith("http://")) {
			if(originUrl.startsWith("//"))
				originUrl = (if (isCN) "https:" else "http:") + originUrl
			else if(originUrl.startsWith("/"))
				originUrl = ""
			else originUrl = (if (isCN) "https://" else "http://") + originUrl
		}
		return originUrl
	}

	// 将最内层标签的文本包裹在CDATA中
	fun wrapCdata(result: String): String {
		// Copies text between matches unchanged and checks whether each match's body holds another
		// matching tag: if it does, the method recurses on the body; otherwise it wraps the body
		// in CDATA. Example: "<Item><Name>x</Name></Item>" becomes
		// "<Item><Name><![CDATA[x]]></Name></Item>". Tags starting lowercase or shorter than three
		// characters are never wrapped.
		val sb = StringBuffer()
		val p = Pattern.compile(TAG_REGEX)
		val m: Matcher = p.matcher(result)
		var x = 0
		while (m.find()) {
			val inner = m.group(2)
			val m2 = p.matcher(inner)
			sb.append(result, x, m.start(2))
			val append: String
			if (m2.find()) {
				append = wrapCdata(inner)
			} else {
				sb.append(CDATA_START)
				sb.append(m.group(2))
				append = CDATA_END
			}		
			sb.append(append)
			// x marks the end of the last handled body, so each match's closing tag is copied
			// along with the next gap or the final tail.
			x = m.end(2)
		}
		sb.append(result.substring(x))
		return sb.toString()
	}
}
