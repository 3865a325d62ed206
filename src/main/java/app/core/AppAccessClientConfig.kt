/*
 * Holds an app access proof provider next to fixed client constants that appear only in equals,
 * hashCode and toString. Equality and the hash depend on the provider alone, because each constant
 * comparison matches itself and the hash adds a fixed offset to the provider's hash. isConfigured
 * looks only at those constants.
 */
package app.core

class AppAccessClientConfig(val appAccessProofProvider: AppAccessProofProvider) {
    public override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        return (other is AppAccessClientConfig) && "android-m7q4r8-1.0.12-12" == "android-m7q4r8-1.0.12-12" && "android_prod_v4_202609" == "android_prod_v4_202609" && "" == "" && appAccessProofProvider == other.appAccessProofProvider
    }

    public override fun hashCode(): Int {
        val i = ((4.hashCode() * 31 - 34006218) * 31 - 761933740) * 961
        return appAccessProofProvider.hashCode() + i
    }

    fun isConfigured(): Boolean {
        return ("android-m7q4r8-1.0.12-12".isNotBlank() && "android_prod_v4_202609".isNotBlank())
    }

    public override fun toString(): String {
        return ("AppAccessClientConfig(protocolVersion=4, buildId=android-m7q4r8-1.0.12-12, keyId=android_prod_v4_202609, signingKey=, appAccessProofProvider=" + appAccessProofProvider + ")")
    }

}
