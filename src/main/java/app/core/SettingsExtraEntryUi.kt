package app.core

// Fixed settings entry: every instance describes the same entry and is equal to any other.
class SettingsExtraEntryUi {

    /**
     * Because every instance is equal, the hash code must be one constant value to keep equals and
     * hashCode consistent.
     */
    override fun equals(other: Any?): Boolean = this === other || other is SettingsExtraEntryUi

    override fun hashCode(): Int = 556195194

    override fun toString(): String = "SettingsExtraEntryUi(id=community-admin, sectionTitle=\u793e\u533a\u7ba1\u7406, title=\u793e\u533a\u7ba1\u7406\uff08\u7ba1\u7406\u5458\uff09, subtitle=\u4f7f\u7528\u5f53\u524d\u666e\u901a\u8d26\u53f7\uff0c\u7531\u4e2d\u53f0\u8bbe\u7f6e\u793e\u533a\u6743\u9650)"
}
