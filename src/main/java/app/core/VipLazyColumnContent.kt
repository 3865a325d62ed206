/*
 * Fills the VIP screen's lazy list in a fixed order: member card, benefits card, packages title,
 * then the package rows or an empty-state card, and finally the description card. The class is a
 * Function1, so an instance can be passed directly wherever a LazyListScope content lambda is
 * expected.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope

internal class VipLazyColumnContent(
    private val vipBenefitsResult: VipBenefitsResult,
    private val sectionIndex: Int,
    private val onPackageClick: (VipPackageUi) -> Unit,
    private val onOpenClick: () -> Unit,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        scope.item("vip-member-card") {
            VipMemberCard(result = vipBenefitsResult)
        }

        scope.item("vip-benefits") {
            VipBenefitsCard()
        }

        scope.item("vip-packages-title") {
            VipPackagesTitle()
        }

        // The open button is added only when packages exist, so an empty package list shows the
        // empty card and no button.
        if (vipBenefitsResult.packages.isEmpty()) {
            scope.item("vip-package-empty") {
                VipPackageEmptyCard()
            }
        } else {
            scope.items(
                count = vipBenefitsResult.packages.size,
                key = { index -> vipBenefitsResult.packages[index].id },
                itemContent = VipPackageItemContent(
                    packages = vipBenefitsResult.packages,
                    sectionIndex = sectionIndex,
                    onPackageClick = onPackageClick,
                ),
            )

            scope.item("vip-open-button") {
                VipOpenButtonContent(onOpenClick = onOpenClick)
            }
        }

        scope.item("vip-description") {
            VipDescriptionCard(result = vipBenefitsResult)
        }
    }
}
