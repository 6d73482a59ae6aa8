/*
 * Reads and writes CategoryOfOthers as XML for the TikXml library. Two maps built in the
 * constructor route the input: attributeBinders handles the Id attribute, and childElementBinders
 * handles the Language, CatName, ETag, LastModified and Article children. fromXml consumes all
 * attributes first, then loops over the children, with each binder filling a mutable
 * CategoryOfOthersBuilder, and builds the immutable object once no content is left. toXml writes
 * the Id attribute and then the child elements. config.exceptionOnUnreadXml() decides whether
 * anything unmapped throws or is skipped.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `CategoryOfOthers$$TypeAdapter` : TypeAdapter<CategoryOfOthers> {
    /**
     * Only Id is registered, so any other attribute on the category element falls through to the
     * unread-attribute handling in fromXml.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder>>()
    private val childElementBinders = HashMap<String, ChildElementBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder>>()

    init {
        this.attributeBinders["Id"] = object : AttributeBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder) {
                    // nextAttributeValue consumes the value, which the attribute loop in fromXml
                    // relies on before it reads the next attribute name.
                    builder.catId = reader.nextAttributeValue()
                }
            }

        this.childElementBinders["LastModified"] = object : ChildElementBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder) {
                    // Attributes on a property element are not mapped. Strict mode throws for any
                    // not starting with xmlns; otherwise each value is skipped so nextTextContent
                    // can read the text.
                    while (reader.hasAttribute()) {
                        val attributeName = reader.nextAttributeName()

                        if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                            throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                        }

                        reader.skipAttributeValue()
                    }

                    // A repeated LastModified overwrites the earlier one; the same holds for
                    // Language, ETag and CatName.
                    builder.lastModified = reader.nextTextContent()
                }
            }
        this.childElementBinders["Language"] = object : ChildElementBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder) {
                    while (reader.hasAttribute()) {
                        val attributeName = reader.nextAttributeName()

                        if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                            throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                        }

                        reader.skipAttributeValue()
                    }

                    builder.language = reader.nextTextContent()
                }
            }
        this.childElementBinders["ETag"] = object : ChildElementBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder) {
                    while (reader.hasAttribute()) {
                        val attributeName = reader.nextAttributeName()

                        if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                            throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                        }

                        reader.skipAttributeValue()
                    }

                    builder.eTag = reader.nextTextContent()
                }
            }
        this.childElementBinders["Article"] = object : ChildElementBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder) {
                    // Created only on the first Article, so a category with no Article children
                    // leaves articles null.
                    if (builder.articles == null) {
                        builder.articles = ArrayList()
                    }

                    // The Article adapter reads the child's content, and the loop in fromXml
                    // closes the element afterwards. Items keep document order.
                    builder.articles!!.add(config.getTypeAdapter(Article::class.java).fromXml(reader, config))
                }
            }
        this.childElementBinders["CatName"] = object : ChildElementBinder<`CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder) {
                    while (reader.hasAttribute()) {
                        val attributeName = reader.nextAttributeName()

                        if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                            throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                        }

                        reader.skipAttributeValue()
                    }

                    builder.catName = reader.nextTextContent()
                }
            }
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): CategoryOfOthers {
        val builder = `CategoryOfOthers$$TypeAdapter`.CategoryOfOthersBuilder()

        // Each attribute is either bound, rejected or skipped, and every branch consumes its value
        // so the next nextAttributeName lands on the following attribute. Attributes starting with
        // xmlns are skipped even in strict mode.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()

            var binder = this.attributeBinders[attributeName]

            if (binder != null) {
                binder.fromXml(reader, config, builder)
            } else if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                val stringBuilder = StringBuilder()
                        .append("Could not map the xml attribute with the name '")
                        .append(attributeName)
                        .append("' at path ")
                        .append(reader.getPath())
                        .append(" to java class. Have you annotated such a field" + " in your java class to map this xml attribute? Otherwise you can turn this error message" + " off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                throw IOException(stringBuilder.toString())
            } else {
                reader.skipAttributeValue()
            }
        }

        // Loops over the element's content until neither a child element nor text remains; only
        // the final branch returns.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName = reader.nextElementName()

                var binder = this.childElementBinders[elementName]

                if (binder != null) {
                    binder.fromXml(reader, config, builder)
                    // Called after the binder so the reader is positioned for the next sibling;
                    // the binders only read content and never close their own element.
                    reader.endElement()
                } else if (config.exceptionOnUnreadXml()) {
                    val stringBuilder = StringBuilder()
                            .append("Could not map the xml element with the tag name <")
                            .append(elementName)
                            .append("> at path '")
                            .append(reader.getPath())
                            .append("' to java class. Have you annotated such a field" + " in your java class to map this xml attribute? Otherwise you can turn this error message" + " off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    throw IOException(stringBuilder.toString())
                } else {
                    // Lenient mode drops the unknown element along with all its nested children.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                // Text placed directly in the category element, outside any child, maps to no
                // field.
                if (config.exceptionOnUnreadXml()) {
                    val stringBuilder = StringBuilder()
                            .append("Could not map the xml element's text content at path '")
                            .append(reader.getPath())
                            .append(" to java class. Have you annotated such a field" + " in your java class to map the xml element's text content?" + " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    throw IOException(stringBuilder.toString())
                } else {
                    reader.skipTextContent()
                }
            } else {
                // Id, ETag and LastModified are required: a missing one leaves its builder field
                // null, and the !! throws a NullPointerException. Language and CatName may be
                // missing and are then passed as null, so the data class's empty-string defaults
                // do not apply here. For example, <C
                // Id="7"><ETag>e</ETag><LastModified>m</LastModified></C> gives catId "7",
                // language null, catName null and articles null.
                return CategoryOfOthers(builder.catId!!, builder.language, builder.catName, builder.articles, builder.eTag!!, builder.lastModified!!)
            }
        }
    }

    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, config: TikXmlConfig, others: CategoryOfOthers?, elementName: String?) {
        if (others != null) {
            if (elementName != null) {
                writer.beginElement(elementName)
            } else {
                writer.beginElement("categoryOfOthers")
            }

            if (others.catId != null) {
                // The attribute is written straight after beginElement, while the start tag is
                // still open and before any child element.
                writer.attribute("Id", others.catId)
            }

            // Children are written in the order LastModified, Language, ETag, Article, CatName.
            // fromXml matches by name, so reading does not depend on this order.
            if (others.lastModified != null) {
                writer.beginElement("LastModified")

                if (others.lastModified != null) {
                    writer.textContent(others.lastModified)
                }

                writer.endElement()
            }

            // A null language writes no Language element, which reads back as null again.
            if (others.language != null) {
                writer.beginElement("Language")

                if (others.language != null) {
                    writer.textContent(others.language)
                }

                writer.endElement()
            }

            if (others.eTag != null) {
                writer.beginElement("ETag")

                if (others.eTag != null) {
                    writer.textContent(others.eTag)
                }

                writer.endElement()
            }

            if (others.articles != null) {
                val articlesSize = others.articles.size

                for (articlesPos in 0 until articlesSize) {
                    val articlesItem = others.articles[articlesPos]

                    // Each item goes through the Article adapter under the tag Article, the key
                    // the reader's binder map uses. A null list writes no Article element.
                    config.getTypeAdapter(Article::class.java).toXml(writer, config, articlesItem, "Article")
                }
            }

            if (others.catName != null) {
                writer.beginElement("CatName")

                if (others.catName != null) {
                    writer.textContent(others.catName)
                }

                writer.endElement()
            }

            writer.endElement()
        }
    }

    /**
     * Mutable, all-null holder that the binders fill in arrival order. The nulls let fromXml tell
     * which required parts were never seen.
     */
    class CategoryOfOthersBuilder {
        var catId: String? = null
        var language: String? = null
        var catName: String? = null
        var articles: MutableList<Article>? = null
        var eTag: String? = null
        var lastModified: String? = null
    }
}
