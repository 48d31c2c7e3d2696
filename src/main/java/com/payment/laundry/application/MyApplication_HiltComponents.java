/*
 * Sets up the app's dependency-injection tree as nested Dagger components, subcomponents and
 * builder-binding modules. The @Singleton root SingletonC installs the app-wide modules and the
 * builder modules for ServiceC and ActivityRetainedC. ActivityRetainedC is the parent of ActivityC
 * and ViewModelC, ActivityC is the parent of FragmentC and ViewC, and FragmentC is the parent of
 * ViewWithFragmentC. Each parent hands out a child's builder through an entry-point interface it
 * implements, so a child can only be built from an existing parent and sees that parent's
 * bindings. The injector interfaces each component implements decide which application, activity
 * and service types can be injected at that level.
 */
package com.payment.laundry.application;

import com.payment.laundry.di.AppModule;
import com.payment.laundry.di.NetworkModule;
import com.payment.laundry.services.MyFirebaseMessagingService_GeneratedInjector;
import com.payment.laundry.ui.screens.auth.StartUpActivity_GeneratedInjector;
import com.payment.laundry.ui.screens.braterix.BraterixActivity_GeneratedInjector;
import com.payment.laundry.ui.screens.home_screen.HomeActivity_GeneratedInjector;
import com.payment.laundry.ui.screens.paystri.PaystriActivity_GeneratedInjector;
import com.payment.laundry.ui.viewModels.AuthViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Only holds the nested types; the private constructor stops anyone from creating an instance.
 */
public final class MyApplication_HiltComponents {
  private MyApplication_HiltComponents() {
  }

  /**
   * Listing ServiceC as a subcomponent makes its Builder injectable in the component that installs
   * this module, which is SingletonC, so services sit directly under the application scope.
   */
  @dagger.Module(
      subcomponents = MyApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Lets a request for the generic ServiceComponentBuilder receive ServiceC's own Builder; the
     * ServiceComponentBuilderEntryPoint on SingletonC returns the builder through this binding.
     */
    @Binds
    ServiceComponentBuilder bind(MyApplication_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, which makes ActivityRetainedC a direct child of the application
   * component rather than of any activity.
   */
  @dagger.Module(
      subcomponents = MyApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        MyApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC is created from a retained parent and can
   * use that parent's bindings.
   */
  @dagger.Module(
      subcomponents = MyApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(MyApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * ViewModelC also sits under ActivityRetainedC, not ActivityC, so view models draw on
   * retained-level bindings such as the saved-state handle module installed there.
   */
  @dagger.Module(
      subcomponents = MyApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(MyApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each ViewC is built from an activity component.
   */
  @dagger.Module(
      subcomponents = MyApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(MyApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, so fragment components are children of an activity component.
   */
  @dagger.Module(
      subcomponents = MyApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(MyApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so ViewWithFragmentC can only be built from a fragment component.
   */
  @dagger.Module(
      subcomponents = MyApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        MyApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MyApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          MyApplication_HiltComponents.ServiceCBuilderModule.class,
          NetworkModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements MyApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Sits between the root and the activities and installs the lifecycle and saved-state modules.
   * The two AuthViewModel module classes are split: KeyModule is installed here and BindsModule in
   * ViewModelC, so moving either one changes which component provides it.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          MyApplication_HiltComponents.ActivityCBuilderModule.class,
          MyApplication_HiltComponents.ViewModelCBuilderModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // The builder Dagger uses to create this subcomponent; ActivityRetainedCBuilderModule binds it
    // to the generic ActivityRetainedComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-activity component. Implementing the injectors for StartUpActivity, BraterixActivity,
   * HomeActivity and PaystriActivity gives those four activities their injection methods here.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          MyApplication_HiltComponents.FragmentCBuilderModule.class,
          MyApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements StartUpActivity_GeneratedInjector,
      BraterixActivity_GeneratedInjector,
      HomeActivity_GeneratedInjector,
      PaystriActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Bound to ActivityComponentBuilder by ActivityCBuilderModule and handed out through the
    // ActivityComponentBuilderEntryPoint that ActivityRetainedC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * View-model component. ViewModelFactoriesEntryPoint exposes what its two modules contribute to
   * Hilt's view-model factory.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installs no modules, so a ViewC sees only the bindings it inherits from its ActivityC parent.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Per-fragment component. It implements the entry points for fragment view-model factories and
   * for building ViewWithFragmentC.
   */
  @Subcomponent(
      modules = MyApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Adds no modules, like ViewC, but its parent is FragmentC, so it can also reach fragment-level
   * bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Service component. Implementing MyFirebaseMessagingService_GeneratedInjector lets that service
   * be injected using bindings inherited from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements MyFirebaseMessagingService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Bound by ServiceCBuilderModule; the root hands it out through
     * ServiceComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
