/*
 * Reads and writes CategoryOfHot as XML for the TikXml library. The constructor fills a map from
 * child tag name to binder. fromXml walks the category element's attributes and then its children,
 * and each known child's binder stores its value in a mutable CategoryOfHotBuilder; once no child
 * or text is left, the builder becomes the immutable CategoryOfHot. toXml writes the same fields
 * back, handing each Article to the Article adapter from the config. At every step,
 * config.exceptionOnUnreadXml() decides whether unmapped input throws or is skipped.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `CategoryOfHot$$TypeAdapter` : TypeAdapter<CategoryOfHot> {
    /**
     * Keyed by exact tag name. fromXml looks each child element up here, so any tag missing from
     * this map is treated as unread.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<`CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder>>()

    init {
        childElementBinders["LastModified"] = object : ChildElementBinder<`CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder) {
                    // Attributes on LastModified are not mapped. In strict mode any attribute not
                    // starting with xmlns throws; otherwise each value is skipped so the reader
                    // can reach the text content.
                    while (reader.hasAttribute()) {
                        val attributeName = reader.nextAttributeName()

                        if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                            throw IOException("Unread attribute '" + attributeName + "' at path " + reader.getPath())
                        }

                        reader.skipAttributeValue()
                    }

                    // Reads the element's text. If LastModified appears twice, the later value
                    // overwrites the earlier one, and the same holds for ETag.
                    builder.lastModified = reader.nextTextContent()
                }
            }

        childElementBinders["ETag"] = object : ChildElementBinder<`CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder) {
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

        childElementBinders["Article"] = object : ChildElementBinder<`CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder> {
                @Throws(IOException::class)
                override fun fromXml(reader: XmlReader, config: TikXmlConfig, builder: `CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder) {
                    // The list is created only when the first Article arrives, so a category with
                    // no Article children keeps articles null rather than empty.
                    if (builder.articles == null) {
                        builder.articles = ArrayList()
                    }

                    // The Article adapter reads the child's content, and the loop in fromXml then
                    // calls endElement, so this binder does not close the element itself. Articles
                    // accumulate in document order.
                    builder.articles!!.add(config.getTypeAdapter(Article::class.java).fromXml(reader, config))
                }
            }
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): CategoryOfHot {
        val builder = `CategoryOfHot$$TypeAdapter`.CategoryOfHotBuilder()

        // CategoryOfHot maps no attributes, so every attribute on the category element is either
        // rejected (strict mode, unless it starts with xmlns) or skipped. Its value is consumed
        // either way before the next nextAttributeName.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()

            if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                val stringBuilder = StringBuilder()
                        .append("Could not map the xml attribute with the name '")
                        .append(attributeName)
                        .append("' at path ")
                        .append(reader.getPath())
                        .append(" to java class. Have you annotated such a field" + " in your java class to map this xml attribute? Otherwise you can turn this error message" + " off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                throw IOException(stringBuilder.toString())
            }

            reader.skipAttributeValue()
        }

        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName = reader.nextElementName()

                val binder = childElementBinders[elementName]

                if (binder != null) {
                    binder.fromXml(reader, config, builder)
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
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                // Text lying directly inside the category element, outside any child, has no field
                // to go to.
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
                // ETag and LastModified are required: if either element was absent, its builder
                // field is still null and the !! throws a NullPointerException rather than an
                // IOException. For example, <X><ETag>a</ETag><LastModified>b</LastModified></X>
                // yields articles null, eTag "a" and lastModified "b".
                return CategoryOfHot(builder.articles, builder.eTag!!, builder.lastModified!!)
            }
        }
    }

    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, config: TikXmlConfig, hot: CategoryOfHot?, elementName: String?) {
        if (hot != null) {
            if (elementName != null) {
                writer.beginElement(elementName)
            } else {
                writer.beginElement("categoryOfHot")
            }

            if (hot.lastModified != null) {
                writer.beginElement("LastModified")

                if (hot.lastModified != null) {
                    writer.textContent(hot.lastModified)
                }

                writer.endElement()
            }

            if (hot.eTag != null) {
                writer.beginElement("ETag")

                if (hot.eTag != null) {
                    writer.textContent(hot.eTag)
                }

                writer.endElement()
            }

            // Each Article is written by the Article adapter under the tag Article, the key the
            // reader's binder map expects. A null list writes no Article elements.
            if (hot.articles != null) {
                val articlesSize = hot.articles.size

                for (articlesPos in 0 until articlesSize) {
                    val articlesItem = hot.articles[articlesPos]

                    config.getTypeAdapter(Article::class.java).toXml(writer, config, articlesItem, "Article")
                }
            }

            writer.endElement()
        }
    }

    /**
     * Mutable holder that the binders fill in whatever order the children arrive. Every field
     * starts null, so a missing element can be told apart from an empty value.
     */
    class CategoryOfHotBuilder {
        var articles: MutableList<Article>? = null
        var eTag: String? = null
        var lastModified: String? = null
    }
}
