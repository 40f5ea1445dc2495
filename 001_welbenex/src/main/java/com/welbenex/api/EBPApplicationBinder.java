/*
 * Tells the HK2 injector which concrete class to supply for each service interface. This lets
 * controllers such as SpoolController and SecurityInfoController declare an @Inject field of the
 * interface type and receive the matching implementation. AppConfig registers an instance of this
 * binder before it scans the controller packages.
 */
package com.welbenex.api;

import com.welbenex.api.impl.CatalogServiceImpl;
import com.welbenex.api.impl.ConsoleServiceImpl;
import com.welbenex.api.impl.FileServiceImpl;
import com.welbenex.api.impl.GDGServiceImpl;
import com.welbenex.api.impl.JobClassServiceImpl;
import com.welbenex.api.impl.JobInitiatorServiceImpl;
import com.welbenex.api.impl.JobServiceImpl;
import com.welbenex.api.impl.NodeServiceImpl;
import com.welbenex.api.impl.OperatorMessageServiceImpl;
import com.welbenex.api.impl.SecurityServiceImpl;
import com.welbenex.api.impl.SpoolServiceImpl;
import com.welbenex.api.services.CatalogService;
import com.welbenex.api.services.ConsoleService;
import com.welbenex.api.services.FileService;
import com.welbenex.api.services.GDGService;
import com.welbenex.api.services.JobClassService;
import com.welbenex.api.services.JobInitiatorService;
import com.welbenex.api.services.JobService;
import com.welbenex.api.services.NodeService;
import com.welbenex.api.services.OperatorMessageService;
import com.welbenex.api.services.SecurityService;
import com.welbenex.api.services.SpoolService;

import org.glassfish.hk2.utilities.binding.AbstractBinder;

/**
 * This class binds the different Service interface with their concrete implementation
 * 
 *
 */
public class EBPApplicationBinder extends AbstractBinder {
	 /**
	  * HK2 calls this when the binder is installed. Each bind(X).to(Y) line makes X the
	  * implementation handed out wherever something of type Y is injected. A service interface
	  * left out of this list cannot be injected into a controller.
	  */
	 protected void configure() {
	     bind(JobServiceImpl.class).to(JobService.class);
	     bind(JobClassServiceImpl.class).to(JobClassService.class);
	     bind(JobInitiatorServiceImpl.class).to(JobInitiatorService.class);
	     bind(GDGServiceImpl.class).to(GDGService.class);
	     bind(SpoolServiceImpl.class).to(SpoolService.class);
	     bind(SecurityServiceImpl.class).to(SecurityService.class);
	     bind(FileServiceImpl.class).to(FileService.class);
	     bind(OperatorMessageServiceImpl.class).to(OperatorMessageService.class);
	     bind(ConsoleServiceImpl.class).to(ConsoleService.class);
	     bind(NodeServiceImpl.class).to(NodeService.class);
	     bind(CatalogServiceImpl.class).to(CatalogService.class);
	  }
}
