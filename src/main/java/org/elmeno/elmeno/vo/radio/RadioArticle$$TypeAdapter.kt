/*
 * Reads and writes RadioArticle as XML through TikXml's streaming reader and writer. When reading,
 * fromXml skips or rejects root attributes and routes each child element by tag name through
 * childElementBinders. The single Artcle entry in turn routes its Id attribute and eight text
 * children into a mutable ArticleFields holder. When the root has no more children or text, the
 * holder becomes an immutable RadioArticle, and this fails if any field except articleHtml is
 * still null. toXml mirrors this by writing a root element, one Artcle element carrying Id, and
 * one text child for each non-null field.
 */
package org.elmeno.elmeno.vo.radio

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.NestedChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

/**
 * TikXml type adapter for [RadioArticle]; TikXml finds it by its class name.
 */
class `RadioArticle$$TypeAdapter` : TypeAdapter<RadioArticle> {

    /**
     * Maps a tag name directly under the root element to the binder that reads it. Only "Artcle"
     * is registered, so fromXml either rejects or skips any other child tag.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ArticleFields>> = HashMap()

    init {
        // The Artcle element holds all article data. Its nested binder has its own attribute and
        // child maps, and these write into the same ArticleFields instance that fromXml passes
        // down.
        childElementBinders["Artcle"] = object : NestedChildElementBinder<ArticleFields>(false) {
            init {
                attributeBinders = HashMap()
                // The Id attribute of Artcle becomes articleId, which fromXml later requires to be
                // non-null.
                attributeBinders["Id"] = object : AttributeBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        fields.articleId = reader.nextAttributeValue()
                    }
                }

                childElementBinders = HashMap()
                // Each child binder below follows one pattern: drain any attributes on the
                // element, then store the element's text in one ArticleFields field. When
                // exceptionOnUnreadXml is on, a drained attribute throws unless its name starts
                // with xmlns.
                childElementBinders["ArticleContent"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        // All attributes are consumed here before nextTextContent is called.
                        // Namespace declarations such as xmlns or xmlns:x are tolerated even in
                        // strict mode.
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        // If the same element appears twice inside Artcle, the later text
                        // overwrites the earlier one.
                        fields.articleContent = reader.nextTextContent()
                    }
                }
                childElementBinders["ArticleDate"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        fields.articleDate = reader.nextTextContent()
                    }
                }
                childElementBinders["Category"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        fields.category = reader.nextTextContent()
                    }
                }
                childElementBinders["ArticleMp3Url"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        fields.articleMp3Url = reader.nextTextContent()
                    }
                }
                // ArticleHTML maps to articleHtml, the only field RadioArticle allows to stay
                // null.
                childElementBinders["ArticleHTML"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        fields.articleHtml = reader.nextTextContent()
                    }
                }
                childElementBinders["ArticleName"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        fields.articleName = reader.nextTextContent()
                    }
                }
                // The duration is kept as raw text; no number parsing happens here.
                childElementBinders["ArticleDuration"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        fields.articleDuration = reader.nextTextContent()
                    }
                }
                childElementBinders["ArticleUrl"] = object : ChildElementBinder<ArticleFields> {
                    @Throws(IOException::class)
                    override fun fromXml(reader: XmlReader, config: TikXmlConfig, fields: ArticleFields) {
                        while (reader.hasAttribute()) {
                            val unhandledAttributeName = reader.nextAttributeName()
                            if (config.exceptionOnUnreadXml() && !unhandledAttributeName.startsWith("xmlns")) {
                                throw IOException("Unread attribute '" + unhandledAttributeName + "' at path " + reader.path)
                            }
                            reader.skipAttributeValue()
                        }
                        fields.articleUrl = reader.nextTextContent()
                    }
                }
            }
        }
    }

    /**
     * The root element is neither opened nor closed in this method, so the reader must already be
     * inside it and the caller closes it. Only the root's attributes and child content are
     * consumed here.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): RadioArticle {
        val fields = ArticleFields()
        // Root attributes carry no data. With exceptionOnUnreadXml on, any non-xmlns attribute
        // aborts parsing; otherwise all of them are skipped.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " + reader.path + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.skipAttributeValue()
        }
        // Loops over the root's content until neither a child element nor text remains, which
        // marks the end of the root element.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val nextTagName = reader.nextElementName()
                // For example, <Artcle> finds the nested binder, while <Foo> finds null and is
                // rejected or skipped depending on exceptionOnUnreadXml.
                val childElementBinder = childElementBinders[nextTagName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, fields)
                    // The binder leaves the reader inside the child element, so endElement closes
                    // it here. In the lenient branch, skipRemainingElement consumes the whole
                    // unknown element instead.
                    reader.endElement()
                } else if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <" + nextTagName + "> at path '" + reader.path + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                // Text lying directly inside the root is also an error in strict mode and is
                // skipped otherwise.
                if (config.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.path + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                reader.skipTextContent()
            } else {
                break
            }
        }
        // Every field except articleHtml goes through !!, so a document missing, say, ArticleUrl
        // or the Id attribute throws NullPointerException here instead of producing a partial
        // article. The argument order follows the RadioArticle constructor, not the order of the
        // binders.
        return RadioArticle(
            fields.articleId!!,
            fields.articleName!!,
            fields.articleDate!!,
            fields.articleHtml,
            fields.articleMp3Url!!,
            fields.articleContent!!,
            fields.category!!,
            fields.articleUrl!!,
            fields.articleDuration!!
        )
    }

    /**
     * A null value writes nothing at all, not even an empty element.
     */
    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: RadioArticle?, elementName: String?) {
        if (value == null) {
            return
        }
        // Without an explicit element name, the root is written as Article, which matches the @Xml
        // name on RadioArticle.
        if (elementName == null) {
            writer.beginElement("Article")
        } else {
            writer.beginElement(elementName)
        }
        // All data goes inside one Artcle element, matching the @Path on every RadioArticle
        // property, so fromXml can read this output back.
        writer.beginElement("Artcle")
        if (value.articleId != null) {
            writer.attribute("Id", value.articleId)
        }
        // Child elements are written in this order, which differs from the constructor order.
        // Reading does not depend on order, because binders are looked up by tag name.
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
        if (value.category != null) {
            writer.beginElement("Category")
            if (value.category != null) {
                writer.textContent(value.category)
            }
            writer.endElement()
        }
        if (value.articleMp3Url != null) {
            writer.beginElement("ArticleMp3Url")
            if (value.articleMp3Url != null) {
                writer.textContent(value.articleMp3Url)
            }
            writer.endElement()
        }
        // When articleHtml is null, no ArticleHTML element is written, and reading that output
        // gives null again.
        if (value.articleHtml != null) {
            writer.beginElement("ArticleHTML")
            if (value.articleHtml != null) {
                writer.textContent(value.articleHtml)
            }
            writer.endElement()
        }
        if (value.articleName != null) {
            writer.beginElement("ArticleName")
            if (value.articleName != null) {
                writer.textContent(value.articleName)
            }
            writer.endElement()
        }
        if (value.articleDuration != null) {
            writer.beginElement("ArticleDuration")
            if (value.articleDuration != null) {
                writer.textContent(value.articleDuration)
            }
            writer.endElement()
        }
        if (value.articleUrl != null) {
            writer.beginElement("ArticleUrl")
            if (value.articleUrl != null) {
                writer.textContent(value.articleUrl)
            }
            writer.endElement()
        }
        // The two endElement calls close Artcle first and then the root element opened above.
        writer.endElement()
        writer.endElement()
    }

    /**
     * Mutable holder that the binders fill while reading. Every field starts null, so fromXml can
     * tell which elements never appeared.
     */
    class ArticleFields {
        var articleId: String? = null
        var articleName: String? = null
        var articleDate: String? = null
        var articleHtml: String? = null
        var articleMp3Url: String? = null
        var articleContent: String? = null
        var category: String? = null
        var articleUrl: String? = null
        var articleDuration: String? = null
    }
}
