/*
 * Builds a two-page authentication screen: a welcome header, a subtitle and a tab label that
 * follow the pager's current page, then a horizontal pager that shows the sign-in form on page 0
 * and the sign-up form on page 1. Both forms share one view model, and each gets a tab callback
 * that animates the pager through the caller's coroutine scope, so switching between forms depends
 * on that scope being supplied. The file also adds a modifier that centers a fixed-width indicator
 * under a tab, plus previews of both forms.
 */
package com.payment.laundry.ui.screens.auth

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.TabPosition
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.payment.laundry.R
import com.payment.laundry.ui.theme.normal
import com.payment.laundry.ui.viewModels.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Passes the view model, navigation and submit callbacks through to the forms. scope defaults to
 * null, and then the tab callback given to both forms does nothing, so callers must pass a scope
 * for in-form switching between sign-in and sign-up to work.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
fun SignInSignUp(
    model: AuthViewModel = hiltViewModel(),
    scope: CoroutineScope? = null,
    navigateTo: (String) -> Unit = { _ -> },
    onSignInClick: () -> Unit = { },
    onSignUpClick: () -> Unit = { }
) {
    // The page count of 2 must match the size of the label list below, because that list is
    // indexed directly by currentPage.
    val pagerState = rememberPagerState {
        2
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {

        Column {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 40.dp), contentAlignment = Alignment.TopCenter,
                ) {

                }

                Row(
                    modifier = Modifier.padding(top = 40.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {


                    Text(
                        text = stringResource(id = R.string.welcome_to),
                        style = normal(
                            sp = 25,
                            fontWeight = FontWeight.Bold
                        )
                    )

                    Spacer(modifier = Modifier.width(5.dp))

                    Text(
                        text = stringResource(id = R.string.app_name),
                        color = colorResource(id = R.color.colorPrimary),
                        style = normal(
                            25,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                // Page 0 picks the sign-in subtitle, and any other page picks the sign-up
                // subtitle, so this text changes as the user swipes.
                Text(
                    text = if (pagerState.currentPage == 0) stringResource(id = R.string.sign_in_continue) else stringResource(id = R.string.sign_up_continue),
                    style = normal(
                        sp = 15,
                        fontWeight = FontWeight.Light
                    )
                )
            }


            Box(
                modifier = Modifier.padding(top = 30.dp),
                contentAlignment = Alignment.TopStart
            ) {

                val list = listOf(
                    stringResource(id = R.string.sign_in),
                    stringResource(id = R.string.sign_up)
                )

                val screenWidthDp = LocalConfiguration.current.screenWidthDp

                Column(
                    modifier = Modifier.fillMaxHeight(),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Column(
                        modifier = Modifier
                            .padding(start = 16.dp, bottom = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Reads the label from the current page. With 2 pages and 2 labels, the
                        // index is always 0 or 1.
                        Text(
                            text = list[pagerState.currentPage],
                            modifier = Modifier.padding(start = 4.dp),
                            color = colorResource(id = R.color.colorPrimary),
                            textAlign = TextAlign.Start,
                            style = normal(20, fontWeight = FontWeight.Bold)
                        )
                        // A fixed 40dp by 2dp bar under the label. It does not move with the
                        // pager; only the label text above it changes.
                        Box(
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .height(2.dp)
                                .width(40.dp)
                                .background(colorResource(id = R.color.colorPrimary))
                        )
                    }
                    // Scrolls the pager to the selected tab
                    val tabSelctor: (Int) -> Unit = remember(scope, pagerState) {
                        { index: Int ->
                            scope?.launch {
                                // If scope is null, nothing is launched and the page stays put.
                                // The remember keys rebuild this lambda whenever the scope or
                                // pager state changes, so it never keeps a stale scope.
                                pagerState.animateScrollToPage(index)
                            }
                        }
                    }
                    // Page 0 gets navigateTo and the sign-in submit callback. Page 1 gets the
                    // sign-up callback, and its onNavigate is the same tab selector.
                    HorizontalPager(state = pagerState) { page ->
                        if (page == 0) SignIn(model, navigateTo, onTabSelected = tabSelctor, onSubmit = onSignInClick)
                        else SignUp(model, onNavigate = tabSelctor, onSignUp = onSignUpClick)
                    }
                }
            }


        }


    }


}

/**
 * Centers a 50dp-wide indicator under the tab at index. When tabPositions is non-empty, index must
 * be a valid position in it, or the lookup throws.
 */
fun Modifier.customTabIndicatorOffset(
    index: Int,
    tabPositions: List<TabPosition>,
): Modifier = composed {
    // Early return if there are no tabs
    if (tabPositions.isEmpty()) {
        // With no tabs, the indicator gets no width, padding or offset.
        return@composed this
    }

    val indicatorWidth = 50.dp

    // Calculate the width and offset of the tab's content
    val currentTabWidth = tabPositions[index].width
    // For example, a tab with left 100dp and width 120dp gives 100 + 60 - 25 = 135dp, which places
    // the 50dp indicator's center at 160dp, the tab's center.
    val indicatorOffset: Dp = tabPositions[index].left + (currentTabWidth / 2) - (indicatorWidth / 2)

    // Apply the calculated offset to the modifier
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .padding(bottom = 6.dp)
        .offset(x = indicatorOffset, y = 0.dp)
        .width(indicatorWidth)
}

/**
 * Renders the sign-in form with no arguments, so it relies on SignIn's default parameter values.
 */
@Preview(showSystemUi = true)
@Composable
fun SignInPreview() {
    SignIn()
}

/**
 * Renders the sign-up form on its own, outside the pager, with no arguments, so it relies on
 * SignUp's default parameter values.
 */
@Preview(showSystemUi = true)
@Composable
fun SignUpPreview() {
    SignUp()
}
