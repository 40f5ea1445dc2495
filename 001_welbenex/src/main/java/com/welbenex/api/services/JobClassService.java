package com.welbenex.api.services;

import com.welbenex.api.dto.JobClassDTO;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;

import java.util.List;

/**
 * An interface that defines a set of actions for reading and defining job classes.
 *
 * <p>Following actions are defined:
 * <ul>
 *   <li>List all job classes.
 *   <li>Define a new job class.
 *   <li>Get a single job class.
 * </ul>
 *
 */
public interface JobClassService {

  public List<JobClassDTO> getJobClasses();

  /**
   * All limits are boxed Integers, so a caller can pass null for any of them.
   */
  public void defineClass(String className, String description, String owner, Integer priority,
      Integer maxJobs, Integer maxRunning, Integer maxHeld, Integer timeLimit, String comment);

  /**
   * A lookup needs both the class name and the owner.
   */
  public JobClassPersistenceDTO getJobClass(String className, String owner);

}
