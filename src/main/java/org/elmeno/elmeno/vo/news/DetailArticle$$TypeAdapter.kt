/*
 * Converts between XML and DetailArticle using the TikXml reader and writer. The constructor fills
 * two lookup maps with binders that each copy one value into a mutable ArticleBuilder. One map is
 * keyed by attribute name and the other by child tag name. fromXml walks the current element's
 * attributes and then its children, sends each to its binder, and only at the end builds the
 * immutable DetailArticle. The RelatedArticles binder keeps its own nested map and passes each
 * inner Article element to the adapter registered for Article. toXml works the other way: it
 * writes the Id attribute first, then one child element for each non-null property.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.NestedChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

/**
 * Holds no per-parse state. Each fromXml call makes a fresh ArticleBuilder, and the two binder
 * maps are only read after construction, so one instance can serve repeated calls.
 */
class `DetailArticle$$TypeAdapter` : TypeAdapter<DetailArticle> {

    /**
     * Keyed by the exact attribute name as read from the XML. fromXml looks names up here and
     * treats a miss as unmapped. Only "Id" is registered.
     */
    private var attributeBinders: MutableMap<String, AttributeBinder<ArticleBuilder>> = HashMap()
    /**
     * Keyed by the exact child tag name, including case, so a tag such as language in lower case
     * does not match "Language" and falls to the unmapped-element branch in fromXml.
     */
    private var childElementBinders: MutableMap<String, ChildElementBinder<ArticleBuilder>> = HashMap()

    constructor() {
        // Reads the Id attribute of the article element itself. fromXml has already consumed the
        // attribute name, so this binder only takes the value.
        attributeBinders["Id"] = object : AttributeBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                builder.articleId = reader.nextAttributeValue()
            }
        }
        // Handles the LastModified element. Only its text is kept, and any attribute on it is
        // either an error or dropped before the text is read.
        childElementBinders["LastModified"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    // Attributes whose names start with xmlns are always skipped. Any other
                    // attribute throws only when the config asks for strict reading. For example,
                    // LastModified with foo="1" fails in strict mode and otherwise yields just the
                    // text.
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // A second LastModified element overwrites the first, because the builder holds a
                // single string.
                builder.lastModified = reader.nextTextContent()
            }
        }
        // Same attribute handling as LastModified. The text becomes articleContent, which fromXml
        // passes on as nullable.
        childElementBinders["ArticleContent"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.articleContent = reader.nextTextContent()
            }
        }
        // Same pattern for the optional article date.
        childElementBinders["ArticleDate"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.articleDate = reader.nextTextContent()
            }
        }
        // Same pattern for Language. If the element never appears, the builder keeps null and the
        // DetailArticle gets null rather than its declared default.
        childElementBinders["Language"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.language = reader.nextTextContent()
            }
        }
        // Same pattern for ETag, which fromXml requires through its non-null assertion.
        childElementBinders["ETag"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.eTag = reader.nextTextContent()
            }
        }
        // Same pattern for the optional SubArticleName.
        childElementBinders["SubArticleName"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.subArticleName = reader.nextTextContent()
            }
        }
        // Same pattern for DateString, which fromXml requires.
        childElementBinders["DateString"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.dateString = reader.nextTextContent()
            }
        }
        // RelatedArticles is a wrapper element. The nested binder reads its children and looks up
        // each tag in its own map, where only Article is registered.
        childElementBinders["RelatedArticles"] = object : NestedChildElementBinder<ArticleBuilder>(false) {
            init {

                // initialize child element binder
                childElementBinders = HashMap()
                this.childElementBinders["Article"] = object : ChildElementBinder<ArticleBuilder> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                        // initialize list
                        if (builder.relatedArticles == null) {
                            builder.relatedArticles = ArrayList()
                        }
                        // Looked up from the config for each element rather than held here.
                        // Parsing of each Article's own attributes and children is handed entirely
                        // to that adapter.
                        val articleTypeAdapter = config.getTypeAdapter(Article::class.java)
                        builder.relatedArticles!!.add(articleTypeAdapter.fromXml(reader, config))
                    }
                }
            }
        }
        // Same pattern for ArticleName, which fromXml requires.
        childElementBinders["ArticleName"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.articleName = reader.nextTextContent()
            }
        }
        // Same pattern for the optional ArticleAuthor.
        childElementBinders["ArticleAuthor"] = object : ChildElementBinder<ArticleBuilder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: ArticleBuilder) {
                // consume all attributes to move reader to elementValue s
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + name + "' " + "at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                builder.articleAuthor = reader.nextTextContent()
            }
        }
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): DetailArticle {
        // A fresh builder is made for each call. All its fields start as null, so an absent
        // element can be told apart from one that was read.
        val builder = ArticleBuilder()
        // Attributes must be read before any child element, which is why this loop runs first.
        // Mapped names go to their binder. Unmapped ones throw only in strict mode, and never when
        // they start with xmlns.
        while (reader.hasAttribute()) {
            val name = reader.nextAttributeName()
            val attributeBinder = attributeBinders.get(name)
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, config, builder)
            } else if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.path + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }
        // Runs until neither a child element nor text remains, which marks the end of this
        // element's content for the caller.
        while (true) {
            if (reader.hasElement()) {
                // beginElement must come before nextElementName. A mapped child is closed with
                // endElement only after its binder has consumed its content.
                reader.beginElement()
                val xmlTag = reader.nextElementName()
                val elementBinder = childElementBinders.get(xmlTag)
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, config, builder)
                    reader.endElement()
                } else if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <" + xmlTag + "> at path '" + reader.path + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // In lenient mode the rest of the unknown element is skipped, and endElement
                    // is not called on this branch.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                // Loose text directly under the article element maps to no field. Strict mode
                // throws and lenient mode discards it.
                if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.path + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            } else {
                break
            }
        }
        // The non-null assertions on articleId, articleName, dateString, eTag and lastModified
        // make those five values required: if any is absent, a NullPointerException is thrown
        // instead of the data class default being used. The other values are passed as read, so a
        // missing optional element gives null, not its default.
        return DetailArticle(
                builder.articleId!!,
                builder.language,
                builder.articleName!!,
                builder.subArticleName,
                builder.articleAuthor,
                builder.articleDate,
                builder.articleContent,
                builder.dateString!!,
                builder.relatedArticles,
                builder.eTag!!,
                builder.lastModified!!
        )
    }

    @Throws(IOException::class)
    override fun toXml(
            writer: XmlWriter, config: TikXmlConfig,
            value: DetailArticle?,
            elementName: String?) {
        // A null value writes nothing, not even an empty element.
        if (value != null) {
            // Callers that pass no name get an element named Article, which matches the @Xml name
            // on DetailArticle.
            if (elementName == null) {
                writer.beginElement("Article")
            } else {
                writer.beginElement(elementName)
            }
            // The Id attribute is written right after beginElement, because attributes can only be
            // added before the element receives any content.
            if (value.articleId != null) {
                writer.attribute("Id", value.articleId)
            }
            // Each property becomes its own child element with text content. Null optional
            // properties are left out, so reading the output back gives null for them. Children
            // are written in this fixed order, which differs from the constructor order.
            if (value.lastModified != null) {
                writer.beginElement("LastModified")
                if (value.lastModified != null) {
                    writer.textContent(value.lastModified)
                }
                writer.endElement()
            }
            if (value.articleContent != null) {
                writer.beginElement("ArticleContent")
                if (value.articleContent != null) {
                    writer.textContent(value.articleContent)
                }
                writer.endElement()
            }
            if (value.articleDate != null) {
                writer.beginElement("ArticleDate")
                if (value.articleDate != null) {
                    writer.textContent(value.articleDate)
                }
                writer.endElement()
            }
            if (value.language != null) {
                writer.beginElement("Language")
                if (value.language != null) {
                    writer.textContent(value.language)
                }
                writer.endElement()
            }
            if (value.eTag != null) {
                writer.beginElement("ETag")
                if (value.eTag != null) {
                    writer.textContent(value.eTag)
                }
                writer.endElement()
            }
            if (value.subArticleName != null) {
                writer.beginElement("SubArticleName")
                if (value.subArticleName != null) {
                    writer.textContent(value.subArticleName)
                }
                writer.endElement()
            }
            if (value.dateString != null) {
                writer.beginElement("DateString")
                if (value.dateString != null) {
                    writer.textContent(value.dateString)
                }
                writer.endElement()
            }
            // Unlike the property elements, the RelatedArticles wrapper is written even when the
            // list is null or empty. Reading such an empty wrapper back leaves relatedArticles
            // null.
            writer.beginElement("RelatedArticles")
            if (value.relatedArticles != null) {
                for (i in value.relatedArticles.indices) {
                    val relatedArticle = value.relatedArticles[i]
                    // Each entry is written by the adapter registered for Article under the tag
                    // Article, which matches the tag that the nested reader binder expects.
                    val articleTypeAdapter = config.getTypeAdapter(Article::class.java)
                    articleTypeAdapter.toXml(writer, config, relatedArticle, "Article")
                }
            }
            writer.endElement()
            if (value.articleName != null) {
                writer.beginElement("ArticleName")
                if (value.articleName != null) {
                    writer.textContent(value.articleName)
                }
                writer.endElement()
            }
            if (value.articleAuthor != null) {
                writer.beginElement("ArticleAuthor")
                if (value.articleAuthor != null) {
                    writer.textContent(value.articleAuthor)
                }
                writer.endElement()
            }
            // Closes the outer element opened above. Every beginElement in this method is paired
            // with an endElement.
            writer.endElement()
        }
    }


    /**
     * Mutable staging object. Binders fill its fields in whatever order the elements arrive, and
     * fromXml copies them into the DetailArticle once the element has been fully read.
     */
    class ArticleBuilder {
        var articleId: String? = null
        var language: String? = null
        var articleName: String? = null
        var subArticleName: String? = null
        var articleAuthor: String? = null
        var articleDate: String? = null
        var articleContent: String? = null
        var dateString: String? = null

        // for list object
        var relatedArticles: MutableList<Article>? = null
        var eTag: String? = null
        var lastModified: String? = null
    }
}
