/*
 * Converts between TikXml's streaming reader and writer and Article. Construction fills two
 * name-keyed binder maps, one for the Id attribute and one for each child element. fromXml reads
 * the current element's attributes, then loops over its children, dispatching each by tag name to
 * a binder that stores the text into a mutable ArticleBuilder. It builds the Article once neither
 * a child nor text content remains. toXml goes the other way in a fixed element order, and
 * typeConfig.exceptionOnUnreadXml() decides whether unmapped attributes, elements or text throw or
 * are skipped.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `Article$$TypeAdapter` : TypeAdapter<Article> {

    /**
     * Keyed by attribute name as it appears in the XML. Only "Id" is registered, so any other
     * attribute on the Article element falls to the unmapped-attribute branch of fromXml.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ArticleBuilder>>()
    /**
     * Keyed by child tag name with case-sensitive string lookup, so <language> would not match the
     * "Language" binder and counts as an unknown element.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ArticleBuilder>>()

    /**
     * Registers all binders once per adapter instance; afterwards the shown code only reads the
     * maps.
     */
    init {
        attributeBinders["Id"] = object : AttributeBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                // Called right after fromXml has read the attribute name, so nextAttributeValue
                // returns that attribute's value.
                value.articleId = reader.nextAttributeValue()
            }
        }

        // Each child binder runs after fromXml has opened the child element and read its name. It
        // first drains the child's own attributes, none of which map to a field, then takes the
        // text as the value; fromXml closes the element afterwards.
        childElementBinders["ArticleDesc"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    // Names starting with xmlns are namespace declarations and are skipped even in
                    // strict mode; any other attribute throws only when exceptionOnUnreadXml() is
                    // on.
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // A repeated <ArticleDesc> overwrites the earlier value, so the last occurrence
                // wins; the same holds for every other binder.
                value.articleDesc = reader.nextTextContent()
            }
        }

        childElementBinders["DisplayOrderTodayNews"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Kept as raw text with no numeric parsing, so "3" stays the string "3".
                value.displayOrderTodayNews = reader.nextTextContent()
            }
        }

        childElementBinders["ArticleDate"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                value.articleDate = reader.nextTextContent()
            }
        }

        childElementBinders["Language"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Language feeds Article.id as language + "-" + articleId. A missing Language
                // element leaves it null, and the id then starts with "null-".
                value.language = reader.nextTextContent()
            }
        }

        childElementBinders["IsSeparator"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Parsed to a Boolean by the reader; if IsSeparator is absent, the builder's
                // default false is used.
                value.separator = reader.nextTextContentAsBoolean()
            }
        }

        childElementBinders["DateString"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                value.dateString = reader.nextTextContent()
            }
        }

        childElementBinders["ArticleHtmlUrl"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                value.articleHtmlUrl = reader.nextTextContent()
            }
        }

        childElementBinders["ImageUrl"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                value.imageUrl = reader.nextTextContent()
            }
        }

        childElementBinders["ArticleName"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // ArticleName is required: if the element never appears, the articleName!! in
                // fromXml throws a NullPointerException.
                value.articleName = reader.nextTextContent()
            }
        }

        childElementBinders["IsFeatured"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Becomes Article.isFeatured; a missing element leaves it false.
                value.featured = reader.nextTextContentAsBoolean()
            }
        }

        childElementBinders["ArticleUrl"] = object : ChildElementBinder<ArticleBuilder> {
            override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig, value: ArticleBuilder) {
                while (reader.hasAttribute()) {
                    val unreadAttributeName = reader.nextAttributeName()
                    if (typeConfig.exceptionOnUnreadXml() && !unreadAttributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + unreadAttributeName + "' at path " + reader.path)
                    } else {
                        reader.skipAttributeValue()
                    }
                }
                // Required like ArticleName and Id, because fromXml dereferences it with !! when
                // building the Article.
                value.articleUrl = reader.nextTextContent()
            }
        }
    }

    /**
     * Expects the reader at the attributes of an opened Article element. It consumes that
     * element's attributes and children but does not close the Article element itself.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConfig: TikXmlConfig): Article {
        // Collects values in whatever order the XML gives them. The Article is only constructed
        // once the loop finds nothing more to read, because its constructor needs every value at
        // once.
        val valueBuilder = ArticleBuilder()
        var attributeBinder: AttributeBinder<ArticleBuilder>?
        var elementBinder: ChildElementBinder<ArticleBuilder>?

        // Read all attributes first
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            // Null for every name except "Id".
            attributeBinder = attributeBinders[attributeName]

            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConfig, valueBuilder)
            } else {
                // Attribute can not be mapped to any @Attribute in the corresponding object
                if (typeConfig.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                    // Strict mode rejects any non-xmlns attribute that has no binder.
                    throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " + reader.path + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // Lenient mode, or a namespace declaration: the value is consumed so the
                    // reader can move on to the next attribute.
                    reader.skipAttributeValue()
                }
            }
        }

        // Read all children elements or text content
        while (true) {
            // Loops until the element has neither another child nor text content, then returns the
            // Article. articleId, articleName and articleUrl are dereferenced with !!, so input
            // lacking the Id attribute, <ArticleName> or <ArticleUrl> ends in a
            // NullPointerException rather than an IOException.
            if (reader.hasElement()) {
                // The child must be opened before its name can be read, and it stays open while
                // its binder reads it.
                reader.beginElement()
                val elementName = reader.nextElementName()
                elementBinder = childElementBinders[elementName]

                if (elementBinder != null) {
                    elementBinder.fromXml(reader, typeConfig, valueBuilder)
                    // Closes the child only after its binder has consumed the attributes and text.
                    reader.endElement()
                } else {
                    // Unknown child element which can not be mapped to an object field
                    if (typeConfig.exceptionOnUnreadXml()) {
                        // Strict mode fails on any child tag without a binder.
                        throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path '" + reader.path + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        // Discards the rest of the already opened unknown child, including any
                        // nested content.
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                // Text placed directly inside Article has no field to go to.
                if (typeConfig.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.path + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // Lenient mode drops that text and continues with the next child.
                    reader.skipTextContent()
                }
            } else {
                // No more elements or text content to read
                return Article(
                    valueBuilder.articleId!!,
                    valueBuilder.language,
                    valueBuilder.articleName!!,
                    valueBuilder.articleDesc,
                    valueBuilder.imageUrl,
                    valueBuilder.articleUrl!!,
                    valueBuilder.articleDate,
                    valueBuilder.articleHtmlUrl,
                    valueBuilder.displayOrderTodayNews,
                    valueBuilder.featured,
                    valueBuilder.separator,
                    valueBuilder.dateString
                )
            }
        }
    }

    /**
     * Writes one element for a non-null Article; a null value produces no output at all.
     */
    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, typeConfig: TikXmlConfig, value: Article?, elementName: String?) {
        if (value == null) {
            return
        }

        // A caller-supplied name replaces the default "Article" tag.
        if (elementName == null) {
            writer.beginElement("Article")
        } else {
            writer.beginElement(elementName)
        }

        // The Id attribute is written straight after the start tag, before any child element is
        // opened.
        if (value.articleId != null) {
            writer.attribute("Id", value.articleId)
        }

        // Nullable text fields are written only when set, so a null field leaves out its element
        // and reads back as null through the builder default.
        if (value.articleDesc != null) {
            writer.beginElement("ArticleDesc")
            if (value.articleDesc != null) {
                writer.textContent(value.articleDesc)
            }
            writer.endElement()
        }

        if (value.displayOrderTodayNews != null) {
            writer.beginElement("DisplayOrderTodayNews")
            if (value.displayOrderTodayNews != null) {
                writer.textContent(value.displayOrderTodayNews)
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

        // Booleans have no null state, so IsSeparator is always written.
        writer.beginElement("IsSeparator")
        writer.textContent(value.isSeparator)
        writer.endElement()

        if (value.dateString != null) {
            writer.beginElement("DateString")
            if (value.dateString != null) {
                writer.textContent(value.dateString)
            }
            writer.endElement()
        }

        if (value.articleHtmlUrl != null) {
            writer.beginElement("ArticleHtmlUrl")
            if (value.articleHtmlUrl != null) {
                writer.textContent(value.articleHtmlUrl)
            }
            writer.endElement()
        }

        if (value.imageUrl != null) {
            writer.beginElement("ImageUrl")
            if (value.imageUrl != null) {
                writer.textContent(value.imageUrl)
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

        // Written unconditionally for the same reason as IsSeparator.
        writer.beginElement("IsFeatured")
        writer.textContent(value.isFeatured)
        writer.endElement()

        // articleUrl is a non-null Article property, so this element is always present, which
        // fromXml relies on.
        if (value.articleUrl != null) {
            writer.beginElement("ArticleUrl")
            if (value.articleUrl != null) {
                writer.textContent(value.articleUrl)
            }
            writer.endElement()
        }

        // Closes the Article element. isRead, isBookmarked, isCached and bookmarkDate are never
        // written, so a round trip through XML resets them to their defaults.
        writer.endElement()
    }

    /**
     * Holds the values read from XML until the Article is constructed.
     */
    internal class ArticleBuilder {
        /**
         * Stays null unless the Id attribute is read, and fromXml then fails at its !!.
         */
        var articleId: String? = null
        var language: String? = null
        var articleName: String? = null
        var articleDesc: String? = null
        var imageUrl: String? = null
        var articleUrl: String? = null
        var articleDate: String? = null
        var articleHtmlUrl: String? = null
        var displayOrderTodayNews: String? = null
        /**
         * Both booleans default to false, which is the value used when the matching element is
         * missing.
         */
        var featured: Boolean = false
        var separator: Boolean = false
        var dateString: String? = null
    }
}
