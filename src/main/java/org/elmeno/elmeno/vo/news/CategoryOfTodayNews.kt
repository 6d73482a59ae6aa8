package org.elmeno.elmeno.vo.news

import app.media.ArticleHtmlParser
import app.article.cache.TodayNewsCategoryEntity
import app.model.SearchEngine
import app.model.TimeFlag
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import java.io.IOException

/**
 * 这个类代表服务端返回的整个新闻种类, 里面的 articles 是新闻列表
 */
@Xml
data class CategoryOfTodayNews(
    @PropertyElement(name = "Language")
    val language: String? = "",

    @Element(name = "Article")
    val articles: List<Article>? = null,

    @PropertyElement(name = "ETag")
    val eTag: String = "",

    @PropertyElement(name = "LastModified")
    val lastModified: String = ""
) {
    /**
     * Returns null when ArticleHtmlParser gives an empty latest-date string, so callers get no
     * entity rather than one without a timestamp. Inside this method `language` is the
     * SearchEngine parameter, which shadows the Language property, and its name is what gets
     * stored.
     */
    fun toDomainModel(language: SearchEngine): TodayNewsCategoryEntity? {
        // A null article list becomes an empty id list; otherwise ids keep the order the articles
        // arrived in.
        val articleIds = articles?.map { it.articleId } ?: emptyList()
        val latestArticleTimeStr = ArticleHtmlParser.getLatestDateString(articles)
        if (latestArticleTimeStr.isEmpty()) return null
        return TodayNewsCategoryEntity(
            language.name, latestArticleTimeStr, articleIds,
            syncInfo = TimeFlag(eTag, lastModified)
        )
    }

    /**
     * Debug dump: the sync fields come first, then language, then each article's own toString,
     * appended with no separator between articles.
     */
    override fun toString(): String {
        return buildString {
            append("\n===========\n")
            append("eTag = $eTag\n")
            append("lastModified = $lastModified\n")
            append("---------------\n")
            append("language = $language\n")
            articles?.forEach {
                append(it.toString())
            }
        }
    }
}

    /**
     * How strict the reading is depends on config.exceptionOnUnreadXml(): when it is on, anything
     * without a binder throws IOException; when it is off, it is skipped.
     */
    class `CategoryOfTodayNews$$TypeAdapter` : com.tickaroo.tikxml.typeadapter.TypeAdapter<CategoryOfTodayNews> {
        @Throws(IOException::class)
        override fun fromXml(
            reader: XmlReader, config: TikXmlConfig
        ): CategoryOfTodayNews {
            // Values are collected here as they appear, because child elements can come in any
            // order and the data class can only be built once all are read.
            val xmlBinderContext = Holder()

            while (reader.hasAttribute()) {
                val xmlFieldName = reader.nextAttributeName()
                // Namespace declarations are tolerated even in strict mode; any other attribute on
                // the root throws or is skipped.
                if (config.exceptionOnUnreadXml() && !xmlFieldName.startsWith("xmlns")) {
                    throw IOException(
                        "Could not map the xml attribute with the name '" + xmlFieldName
                                + "' at path " + reader.path
                                + " to java class. Have you annotated such a field in your java "
                                + "class to map this xml attribute? Otherwise you can turn this error "
                                + "message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                reader.skipAttributeValue()
            }

            // 跳过文本内容后继续读取后面的子元素
            while (true) {
                if (reader.hasElement()) {
                    reader.beginElement()
                    val xmlElementTagName = reader.nextElementName()

                    // Tag lookup is exact and case-sensitive, so for example <etag> has no binder
                    // and goes to the unknown branch.
                    if (childElementBinders.containsKey(xmlElementTagName)) {
                        val childElementBinder = childElementBinders[xmlElementTagName]

                        if (childElementBinder != null) {
                            childElementBinder.fromXml(reader, config, xmlBinderContext)
                        }
                        // The binder reads only the element's contents; closing it here leaves the
                        // reader at the next sibling.
                        reader.endElement()
                    } else {
                        if (config.exceptionOnUnreadXml()) {
                            throw IOException(
                                "Could not map the xml element with the tag name <" + xmlElementTagName
                                        + "> at path '" + reader.path
                                        + "' to java class. Have you annotated such a field in your java "
                                        + "class to map this xml attribute? Otherwise you can turn this error "
                                        + "message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                            )
                        }
                        // beginElement has already consumed the opening tag, so this drops the
                        // rest of the unknown element, children included.
                        reader.skipRemainingElement()
                    }
                    continue
                }
                // Stops once neither a child element nor text is left, which ends the root's
                // contents.
                if (!reader.hasTextContent()) break
                if (config.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.path
                                + " to java class. Have you annotated such a field in your java class "
                                + "to map the xml element's text content? Otherwise you can turn this "
                                + "error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                reader.skipTextContent()
            }
            // ETag and LastModified must both appear in the XML: a missing one leaves its Holder
            // field null and `!!` throws NullPointerException. An absent Language or Article list
            // passes null, replacing the constructor default of "" for language.
            return CategoryOfTodayNews(
                xmlBinderContext.language,
                xmlBinderContext.articles,
                xmlBinderContext.eTag!!,
                xmlBinderContext.lastModified!!
            )
        }

        @Throws(IOException::class)
        override fun toXml(
            writer: XmlWriter,
            config: TikXmlConfig,
            categoryOfTodayNews: CategoryOfTodayNews?,
            elementName: String?
        ) {
            // A null object writes nothing. Fields are written as LastModified, Language, ETag,
            // then the articles; reading accepts any order, so a written document parses back.
            categoryOfTodayNews?.let {
                writer.beginElement(elementName ?: "categoryOfTodayNews")
                // lastModified and eTag are non-null Strings, so these blocks always write; only
                // language can be left out.
                it.lastModified?.let {
                    writer.beginElement("LastModified")
                    writer.textContent(it)
                    writer.endElement()
                }
                it.language?.let {
                    writer.beginElement("Language")
                    writer.textContent(it)
                    writer.endElement()
                }
                it.eTag?.let {
                    writer.beginElement("ETag")
                    writer.textContent(it)
                    writer.endElement()
                }
                // A null article list writes no Article elements, which reads back as null.
                it.articles?.forEach {
                    config.getTypeAdapter(Article::class.java)
                        .toXml(writer, config, it, "Article")
                }
                writer.endElement()
            }
        }

        /**
         * Mutable staging area for fromXml; every field starts null, so a field stays null when
         * its element never appears.
         */
        class Holder {
            var language: String? = null
            var articles: MutableList<Article>? = null
            var eTag: String? = null
            var lastModified: String? = null
        }

        /**
         * Must be declared before the init block, because initializers run in source order and the
         * map has to exist when init fills it.
         */
        private val childElementBinders = mutableMapOf<String?, ChildElementBinder<Holder>>()

        init {
            // The three text binders share one pattern: skip or reject attributes, then take the
            // text. A repeated tag overwrites the earlier value, so the last one wins.
            childElementBinders["LastModified"] = object : ChildElementBinder<Holder> {
                @Throws(IOException::class)
                override fun fromXml(
                    reader: XmlReader, config: TikXmlConfig, holder: Holder,
                ) {
                    while (reader.hasAttribute()) {
                        val xmlFieldName = reader.nextAttributeName()
                        if (config.exceptionOnUnreadXml() && !xmlFieldName.startsWith("xmlns")) {
                            throw IOException(
                                "Unread attribute '" + xmlFieldName
                                        + "' at path " + reader.path
                            )
                        }
                        reader.skipAttributeValue()
                    }
                    holder.lastModified = reader.nextTextContent()
                }
            }
            childElementBinders["Language"] = object : ChildElementBinder<Holder> {
                @Throws(IOException::class)
                override fun fromXml(
                    reader: XmlReader, config: TikXmlConfig, holder: Holder,
                ) {
                    while (reader.hasAttribute()) {
                        val xmlFieldName = reader.nextAttributeName()
                        if (config.exceptionOnUnreadXml() && !xmlFieldName.startsWith("xmlns")) {
                            throw IOException(
                                "Unread attribute '" + xmlFieldName
                                        + "' at path " + reader.path
                            )
                        }
                        reader.skipAttributeValue()
                    }
                    holder.language = reader.nextTextContent()
                }
            }
            childElementBinders["ETag"] = object : ChildElementBinder<Holder> {
                @Throws(IOException::class)
                override fun fromXml(
                    reader: XmlReader, config: TikXmlConfig, holder: Holder,
                ) {
                    while (reader.hasAttribute()) {
                        val xmlFieldName = reader.nextAttributeName()
                        if (config.exceptionOnUnreadXml() && !xmlFieldName.startsWith("xmlns")) {
                            throw IOException(
                                "Unread attribute '" + xmlFieldName
                                        + "' at path " + reader.path
                            )
                        }
                        reader.skipAttributeValue()
                    }
                    holder.eTag = reader.nextTextContent()
                }
            }
            childElementBinders["Article"] = object : ChildElementBinder<Holder> {
                @Throws(IOException::class)
                override fun fromXml(
                    reader: XmlReader, config: TikXmlConfig, holder: Holder,
                ) {
                    // The list is created only when the first Article arrives, so a category with
                    // no Article elements keeps articles null.
                    if (holder.articles == null) {
                        holder.articles = ArrayList()
                    }
                    // The Article adapter reads this element's attributes and children; the outer
                    // loop closes the element afterwards.
                    holder.articles!!.add(
                        config.getTypeAdapter(Article::class.java).fromXml(reader, config)
                    )
                }
            }
        }
    }
